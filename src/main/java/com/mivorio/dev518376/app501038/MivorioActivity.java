/*
 * Gives every screen a fixed startup order. onCreate applies a detail theme overlay when asked,
 * lets the subclass set its layout, paints the window unless the subclass does, and installs the
 * toolbar with Up shown when a parent is reachable. onResume logs a View event from the subclass's
 * analytics type and title. Up tries getParentClassNamesArray in order and restarts the first
 * class that loads, clearing the screens above it. NavigationHelper holds the class lookup and the
 * parsing of the number that ends a class name.
 */
package com.mivorio.dev518376.app501038;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the app's screens: sets the screen's layout, window colour and toolbar, reports the
 * screen when it resumes and opens the parent screen on Up.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Sets the screen's layout.
	 */
	protected abstract void setContentView();

	/**
	 * True when the screen paints its window itself.
	 */
	protected abstract boolean getHandleCustomWindowColor();

	/**
	 * When true, the layout must hold the view with id toolbar.
	 */
	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	/**
	 * True when the screen shows the detail of its parent screen.
	 */
	protected abstract boolean isDetailActivity();

	/**
	 * Class names of the parent screens, the preferred one first.
	 */
	public abstract String[] getParentClassNamesArray();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	/**
	 * The style laid over the theme on detail screens; subclasses may return another.
	 */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Hook for ads that are loaded after the screen was made.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity()) {
			// The overlay must reach the theme before super.onCreate, so that the views inflated
			// after it use it.
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		if (!getHandleCustomWindowColor()) {
			getWindow().setBackgroundDrawableResource(R.color.window_background);
		}
		if (isToolbarEnabled()) {
			setSupportActionBar(findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.trackEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
	}

	protected void setToolbarTitle(int resId) {
		ActionBar actionBar = getSupportActionBar();
		// With no action bar the title is simply dropped.
		if (actionBar != null) {
			actionBar.setTitle(resId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// A class that does not load is skipped; if none loads, Up falls through to the
			// default handling.
			for (String className : getParentClassNamesArray()) {
				Class<?> parent = NavigationHelper.findClass(className);
				if (parent != null) {
					Intent intent = new Intent(this, parent);
					// CLEAR_TOP returns to an existing parent and removes the screens above it
					// rather than stacking a new copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					return true;
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public static class NavigationHelper {
		private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+)$");

		/**
		 * True when a parent screen named by the activity exists and is not the activity itself.
		 */
		public boolean canNavigateUp(MivorioActivity activity, String style) {
			for (String className : activity.getParentClassNamesArray()) {
				// A screen that lists its own class as a parent does not count, so that entry
				// alone gives no Up.
				if (!className.equals(activity.getClass().getName()) && findClass(className) != null) {
					return true;
				}
			}
			return false;
		}

		/**
		 * The number that ends the activity's class name, e.g. 67314 for Gallery67314; -1 when
		 * there is none.
		 */
		public static int getNavigationId(Activity activity) {
			Matcher matcher = TRAILING_NUMBER.matcher(activity.getClass().getSimpleName());
			// The $ anchors the digits at the end, so Gallery67314_Content, which ends in letters,
			// gives -1.
			return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
		}

		static Class<?> findClass(String className) {
			try {
				// A name that no class in the app carries gives null.
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
	}
}

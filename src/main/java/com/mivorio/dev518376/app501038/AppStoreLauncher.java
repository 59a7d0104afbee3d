/*
 * Routes links out of the app or into it. openUrl and createIntent build intents for other apps.
 * launch maps an app link's host to one of the app's own activities, but only after the package
 * manager confirms that activity exists. isWallpaperBlocked asks WallpaperManager, through the
 * running application, whether a wallpaper may be set. Every method is static and keeps no state.
 */
package com.mivorio.dev518376.app501038;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * Hands links to other apps or to the app's own screens, and tells whether the device lets the
 * app set a wallpaper.
 */
public final class AppStoreLauncher {
	private static final String NAVIGATION_PAGE = "com.mivorio.dev518376.app501038.NAVIGATION_PAGE";

	/**
	 * True when this device won't let the app set a wallpaper.
	 */
	public static boolean isWallpaperBlocked() {
		// isWallpaperSupported exists only from API 23, so older devices count as not blocked.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
		// isSetWallpaperAllowed exists from API 24; on API 23 only the support check counts.
		return !manager.isWallpaperSupported()
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed());
	}

	/**
	 * Opens the URL in another app; throws ActivityNotFoundException when none can.
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a context that is not an activity start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The intent for an sms or smsto link.
	 */
	public static Intent createIntent(Uri uri, String scheme) {
		// smsto uses SENDTO to compose a message; any other scheme gets VIEW.
		return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
	}

	/**
	 * Opens an app link mivorio://ActivityClassName/page in the app's activity of that name, with
	 * the page as its NAVIGATION_PAGE; false when the app has no such activity.
	 */
	public static boolean launch(Activity activity, Uri uri) {
		// The host must be a class name in the app's package, e.g. host Website646710 gives
		// <package>.Website646710.
		ComponentName screen = new ComponentName(activity, activity.getPackageName() + "." + uri.getHost());
		try {
			// The lookup only checks that the activity is declared; NameNotFoundException means
			// the app has no such screen.
			activity.getPackageManager().getActivityInfo(screen, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		Intent intent = new Intent().setComponent(screen);
		String page = uri.getPath();
		// getPath keeps the leading slash, so the extra reads like "/page"; an absent or empty
		// path adds no extra.
		if (page != null && page.length() > 0) {
			intent.putExtra(NAVIGATION_PAGE, page);
		}
		activity.startActivity(intent);
		return true;
	}
}

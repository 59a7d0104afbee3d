/*
 * Hides a screen's ad container. Both overloads end in the three-argument loadAd, which sets a
 * non-null layout to GONE and never reads the placement.
 */
package com.mivorio.dev518376.app501038;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: no ad is served, so the ad container is hidden.
 */
public final class AdLoader {
	public static void loadAd(Activity activity, LinearLayout adLayout) {
		loadAd(activity, adLayout, AdConfig.Placement.CONTENT);
	}

	public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
		if (adLayout != null) {
			adLayout.setVisibility(View.GONE);
		}
	}
}

/*
 * Starts the given screen at once through the activity's startActivity; nothing runs before it.
 */
package com.mivorio.dev518376.app501038;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen. An interstitial ad would be shown first; the ad stand-in serves none.
 */
public final class IntentLauncher {
	public static void launch(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}

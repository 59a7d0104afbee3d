/*
 * Reads the wallpaper fallback settings from the running application's resources and shows the
 * fallback info in a dialog. hasFallback tells whether openFallback has anything to show, and
 * prefersChooser reads a boolean resource.
 */
package com.mivorio.dev518376.app501038;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * The app's settings for setting a wallpaper when no app takes the picture.
 */
public final class FallbackHelper {
	/**
	 * True when the app has an info text to show instead (wallpaper_fallback_info is not empty).
	 */
	public static boolean hasFallback() {
		return MivorioApplication.getInstance().getString(R.string.wallpaper_fallback_info).length() > 0;
	}

	public static void openFallback(Activity activity) {
		// The OK button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(activity)
				.setMessage(R.string.wallpaper_fallback_info)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
	}

	public static boolean prefersChooser() {
		return MivorioApplication.getInstance().getResources().getBoolean(R.bool.wallpaper_prefers_chooser);
	}
}

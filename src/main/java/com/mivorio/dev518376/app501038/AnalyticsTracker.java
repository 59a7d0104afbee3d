/*
 * Writes analytics events to the Android log under the tag AnalyticsTracker, joining the fields
 * with " / ".
 */
package com.mivorio.dev518376.app501038;

import android.util.Log;

/**
 * Stand-in for the analytics service: events are written to the log.
 */
public final class AnalyticsTracker {
	private static final String TAG = "AnalyticsTracker";

	public static void trackEvent(String category, String action, String label) {
		// E.g. ("Photo Index", "View", "Photos") logs "Photo Index / View / Photos".
		Log.i(TAG, category + " / " + action + " / " + label);
	}

	public static void trackAction(String category, String action) {
		Log.i(TAG, category + " / " + action);
	}
}

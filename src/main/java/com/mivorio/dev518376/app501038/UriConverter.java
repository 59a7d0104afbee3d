/*
 * Chooses between a URI as given and the same URI with its scheme normalised.
 */
package com.mivorio.dev518376.app501038;

import android.net.Uri;

public final class UriConverter {
	/**
	 * The URI with its scheme normalised when the flags ask for it, else the URI unchanged.
	 */
	public static Uri convert(Uri uri, int flags) {
		return BitFlags.hasFlag(flags) ? uri.normalizeScheme() : uri;
	}

	/**
	 * The URI to open outside the app: its scheme normalised, or http when it has none.
	 */
	public static Uri toExternalUri(Uri uri) {
		return uri.getScheme() == null ? Uri.parse("http://" + uri) : uri.normalizeScheme();
	}
}

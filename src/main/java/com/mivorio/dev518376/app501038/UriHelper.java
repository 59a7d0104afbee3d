/*
 * Small checks and rewrites on URIs. It recognises the app's own scheme and asset pages, strips
 * the asset prefix for display, decodes a URI for messages and builds dial URIs.
 */
package com.mivorio.dev518376.app501038;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public final class UriHelper {
	private static final String ASSET_PREFIX = "file:///android_asset/";

	/**
	 * True for the app's own links (scheme mivorio).
	 */
	public static boolean isAppLink(Uri uri) {
		return "mivorio".equals(uri.getScheme());
	}

	/**
	 * The URI decoded, for messages.
	 */
	public static String toDisplayString(Uri uri) {
		return Uri.decode(uri.toString());
	}

	/**
	 * The URL without the prefix of the app's assets.
	 */
	public static String formatForDisplay(String url) {
		return url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
	}

	/**
	 * True for a page in the app's assets.
	 */
	public static boolean isInternalUrl(Uri uri) {
		return uri.toString().startsWith(ASSET_PREFIX);
	}

	/**
	 * A tel: URI of the number, its separators removed.
	 */
	public static Uri toDialUri(Uri uri) {
		// E.g. the part "555-0100" becomes "tel:5550100".
		return Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()));
	}
}

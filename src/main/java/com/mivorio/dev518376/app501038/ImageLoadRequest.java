/*
 * Pairs an ImageView with the asset file it expects, so a late image from ImageLoader is shown
 * only if the view's tag still names that file.
 */
package com.mivorio.dev518376.app501038;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * An ImageView waiting for the image of a file. The view's tag names the file it waits for.
 */
public class ImageLoadRequest {
	private final ImageView view;
	private final String file;

	public ImageLoadRequest(ImageView view, String file) {
		this.view = view;
		this.file = file;
	}

	/**
	 * Shows the drawable only while the view still waits for this file: a recycled row may have
	 * moved on to another.
	 */
	public void onDrawableLoaded(BitmapDrawable drawable) {
		if (file.equals(view.getTag())) {
			view.setImageDrawable(drawable);
			// Clearing the tag marks the view as no longer waiting, so no later load for it is
			// applied.
			view.setTag(null);
		}
	}
}

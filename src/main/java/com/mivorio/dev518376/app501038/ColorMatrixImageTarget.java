/*
 * Shows Glide drawables in an ImageView, applying the optional ColorMatrix as a color filter to
 * loaded resources and to placeholder or error drawables passed through setDrawable. Each filtered
 * drawable is mutated first, so the tint stays on this instance and does not reach other drawables
 * that share its state. Nearly square static images in a nearly square view are wrapped in
 * SquaringDrawable. The last loaded drawable is kept, so a later matrix change can re-filter it in
 * place and the lifecycle can start or stop its animation.
 */
package com.mivorio.dev518376.app501038;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

public class ColorMatrixImageTarget extends ImageViewTarget {
	
	private ColorMatrix colorMatrix;
	private GlideDrawable drawable;
	/**
	 * Passed unchanged to setLoopCount on each drawable shown; -1 is never changed in this class.
	 */
	private int loopCount = -1;
	
	public ColorMatrixImageTarget(ImageView view, ColorMatrix matrix) {
		super(view);
		colorMatrix = matrix;
	}
	
	private void showDrawable(GlideDrawable drawable) {
		((ImageView)view).setImageDrawable(drawable);
	}

	/**
	 * With a null matrix or no drawable loaded yet, only the field changes, and the filter is
	 * applied on the next load.
	 */
	public void setColorMatrix(ColorMatrix matrix) {
		colorMatrix = matrix;
		if(drawable != null && matrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			drawable.mutate();
			drawable.setColorFilter(filter);
			drawable.setLoopCount(loopCount);
			showDrawable(drawable);
		}
	}
	
	@Override
	public void onLoadCleared(Drawable errorDrawable) {
		super.onLoadCleared(errorDrawable);
	}

	public void onResourceReady(GlideDrawable res, GlideAnimation<? super GlideDrawable> glideAnimation) {
		if(!res.isAnimated()) {
			// If the view's height is 0, the float division gives Infinity or NaN rather than
			// throwing, and the test below fails, so no squaring happens. Example: a 100x104 view
			// gives about 0.96, and a 1-away-from-1 difference of 0.04 passes the 0.05 limit.
			final float viewRatio = (float)((ImageView)view).getWidth() / (float)((ImageView)view).getHeight();
			final float resourceRatio = (float)res.getIntrinsicWidth() / (float)res.getIntrinsicHeight();
			// Nearly square image in a nearly square view
			if(Math.abs(viewRatio - 1) <= 0.05f && Math.abs(resourceRatio - 1) <= 0.05f) {
				res = new SquaringDrawable(res, ((ImageView)view).getWidth());
			}

		}
		
		if(res != null && colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			res.mutate();
			res.setColorFilter(filter);
		}
		
		// The color filter is set before the superclass displays the drawable, so it is never
		// drawn unfiltered.
		super.onResourceReady(res, glideAnimation);
		// Kept so setColorMatrix, onStart() and onStop() can act on the last delivered drawable.
		drawable = res;
		res.setLoopCount(loopCount);
		res.start();
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {		
		super.onLoadFailed(e, errorDrawable);
	}

	/**
	 * Goes through showDrawable and skips setDrawable, so the color matrix is never applied twice
	 * to the same resource.
	 */
	@Override
	public final void setResource(Object resource) {
		showDrawable((GlideDrawable) resource);
	}

	/**
	 * Converts the raw-typed callback to the typed overload. A resource that is not a
	 * GlideDrawable throws ClassCastException here.
	 */
	@Override
	public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
		onResourceReady((GlideDrawable) resource, glideAnimation);
	}
	
	@Override
	public void onStart() {			
		if(drawable != null) {
			drawable.start();
		}
	}

	@Override
	public void onLoadStarted(Drawable placeholder) {		
		super.onLoadStarted(placeholder);
	}

	@Override
	public void onStop() {		
		if(drawable != null) {
			drawable.stop();
		}
	}
	
	@Override
	public void setDrawable(final Drawable resource) {
		if(resource != null && colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			resource.mutate();
			resource.setColorFilter(filter);
		}
		((ImageView)view).setImageDrawable(resource);
	}
}

package com.mivorio.dev518376.app501038;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView target that applies the current color matrix to each drawable shown and applies
 * loopCount again on every update.
 */
public class ColorMatrixImageTarget extends com.bumptech.glide.f.b.c {
	
	private ColorMatrix colorMatrix;
	private com.bumptech.glide.load.resource.a.b drawable;
	private int loopCount = -1;
	
	public ColorMatrixImageTarget(ImageView view, ColorMatrix matrix) {
		super(view);
		colorMatrix = matrix;
	}
	
	private void showDrawable(com.bumptech.glide.load.resource.a.b drawable) {
		((ImageView)h).setImageDrawable(drawable);
	}

	public void setColorMatrix(ColorMatrix matrix) {
		colorMatrix = matrix;
		if(drawable != null && matrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			// mutate() first, so the filter does not change other drawables that share the same
			// state.
			drawable.mutate();
			drawable.setColorFilter(filter);
			drawable.a(loopCount);
			showDrawable(drawable);
		}
	}
	
	@Override
	public void a(Drawable errorDrawable) {
		super.a(errorDrawable);
	}

	public void a(com.bumptech.glide.load.resource.a.b res, com.bumptech.glide.f.a.c<? super com.bumptech.glide.load.resource.a.b> glideAnimation) {
		if(!res.a()) {
			// When either height is 0 the ratio is infinite or NaN, so the check below fails.
			// Example: 100x104 gives about 0.96, which is within 0.05 of 1.
			final float viewRatio = (float)((ImageView)h).getWidth() / (float)((ImageView)h).getHeight();
			final float resourceRatio = (float)res.getIntrinsicWidth() / (float)res.getIntrinsicHeight();
			// Nearly square image in a nearly square view
			if(Math.abs(viewRatio - 1) <= 0.05f && Math.abs(resourceRatio - 1) <= 0.05f) {
				res = new com.bumptech.glide.f.b.h(res, ((ImageView)h).getWidth());
			}

		}
		
		if(res != null && colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			res.mutate();
			res.setColorFilter(filter);
		}
		
		super.a(res, glideAnimation);
		// Kept so setColorMatrix, b() and c() can act on the last delivered drawable.
		drawable = res;
		res.a(loopCount);
		res.start();
	}

	@Override
	public void a(Exception e, Drawable errorDrawable) {		
		super.a(e, errorDrawable);
	}

	@Override
	public final void a(Object resource) {
		showDrawable((com.bumptech.glide.load.resource.a.b) resource);
	}

	@Override
	public void a(Object resource, com.bumptech.glide.f.a.c glideAnimation) {
		a((com.bumptech.glide.load.resource.a.b) resource, glideAnimation);
	}
	
	@Override
	public void b() {			
		// Does nothing before the first drawable is delivered.
		if(drawable != null) {
			drawable.start();
		}
	}

	@Override
	public void b(Drawable placeholder) {		
		super.b(placeholder);
	}

	@Override
	public void c() {		
		if(drawable != null) {
			drawable.stop();
		}
	}
	
	/**
	 * Same filter path as delivered resources, so these drawables match the current matrix too.
	 */
	@Override
	public void c(final Drawable resource) {
		if(resource != null && colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			resource.mutate();
			resource.setColorFilter(filter);
		}
		((ImageView)h).setImageDrawable(resource);
	}
}

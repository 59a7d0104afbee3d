/*
 * A Glide Target that keeps no state of its own: getRequest and setRequest pass straight through
 * to the RequestHolder, and every load and lifecycle callback does nothing, so a load aimed at it
 * displays nothing. getSize answers the callback with Integer.MIN_VALUE for width and height and
 * then throws IllegalArgumentException to whoever called it.
 */
package com.mivorio.dev518376.app501038;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public final class ClearingTarget<Z> implements Target<Z> {
	private RequestHolder delegate;
	
	public ClearingTarget(RequestHolder delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public Request getRequest() {
		return delegate.getRequest();
	}

	@Override
	public void onLoadCleared(Drawable drawable) {
	}

	@Override
	public void getSize(SizeReadyCallback cb) {
		// The callback is told both sizes before the exception below is thrown, so Glide may
		// already have acted on them.
		cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
		throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
	}

	@Override
	public void setRequest(Request request) {
		delegate.setRequest(request);
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {		
	}

	@Override
	public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {		
	}

	@Override
	public void onStart() {		
	}

	@Override
	public void onLoadStarted(Drawable placeholder) {		
	}

	@Override
	public void onStop() {		
	}

	@Override
	public void onDestroy() {		
	}
}

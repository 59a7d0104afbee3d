package com.mivorio.dev518376.app501038;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Glide target that keeps its request in the RequestHolder and ignores all load and lifecycle
 * callbacks.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z> {
	private RequestHolder delegate;
	
	public ClearingTarget(RequestHolder delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public b_2 a() {
		return delegate.getRequest();
	}

	@Override
	public void a(Drawable drawable) {
	}

	@Override
	public void a(com.bumptech.glide.f.b.g cb) {
		// Reports Integer.MIN_VALUE for both values and then always throws, so this callback must
		// not be reached.
		cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
		throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
	}

	@Override
	public void a(b_2 request) {
		delegate.setRequest(request);
	}

	@Override
	public void a(Exception e, Drawable errorDrawable) {		
	}

	@Override
	public void a(Z resource, com.bumptech.glide.f.a.c<? super Z> glideAnimation) {		
	}

	@Override
	public void b() {		
	}

	@Override
	public void b(Drawable placeholder) {		
	}

	@Override
	public void c() {		
	}

	@Override
	public void e_() {		
	}
}

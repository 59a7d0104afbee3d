/*
 * A ViewPager with a public zoomedView field that other code sets and reads. Both constructors
 * only pass through, so the pager can also be inflated from XML.
 */
package com.mivorio.dev518376.app501038;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo viewer's pager; zoomedView is the view zoomed on the current page, if any.
 */
public class PhotoViewPager extends ViewPager {
	public View zoomedView;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Converts the gutter from dp to pixels once, then gives every item half of it on each side, so
 * neighbouring items sit a full gutter apart.
 */
package com.mivorio.dev518376.app501038;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces the items of a list by the gutter, given in dp.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int halfGutter;

	public ItemSpacingDecoration(Context context, float gutter) {
		// E.g. 5 dp at density 1.5 is 7.5 px; half is 3.75, which rounds to 4 px per side.
		halfGutter = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gutter,
				context.getResources().getDisplayMetrics()) / 2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfGutter, halfGutter, halfGutter, halfGutter);
	}
}

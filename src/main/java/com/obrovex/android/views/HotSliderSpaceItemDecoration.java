/*
 * Gives every RecyclerView item a fixed left gap except the item at adapter position 0, so items
 * are spaced apart without indenting the first one.
 */
package com.obrovex.android.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HotSliderSpaceItemDecoration extends RecyclerView.ItemDecoration {
	int mSpace;

	public HotSliderSpaceItemDecoration(int space) {
		this.mSpace = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		outRect.left = mSpace;
		if (parent.getChildAdapterPosition(view) == 0) {
			outRect.left = 0;
		}
	}
}

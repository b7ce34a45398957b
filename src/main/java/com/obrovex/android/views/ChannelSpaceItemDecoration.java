/*
 * Puts half of the space on the left and right of every item, so two neighbours together give one
 * full gap. With integer division, a space of 15 gives 7 per side, so the gap is 14; the outer
 * edges get only half, and top and bottom are not changed here.
 */
package com.obrovex.android.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Splits the gap between the two sides of each channel item.
 */
public class ChannelSpaceItemDecoration extends RecyclerView.ItemDecoration {
    int mSpace;

    public ChannelSpaceItemDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = mSpace / 2;
        outRect.right = mSpace / 2;
    }
}

/*
 * Grid view that reports the full height of all its rows instead of being limited by the height
 * its parent offers.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the huge limit within the size bits a MeasureSpec can hold.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Abstract view contract for a tab position marker: callers give the tab count, jump the marker to
 * a selected index, and feed scroll progress to slide it between tabs.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class Indicator extends View {
	public Indicator(Context context) {
		super(context);
	}

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Indicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void setCount(int count);

	public abstract void setSelection(int selection);

	public abstract void update(float positionOffset, int position);

}

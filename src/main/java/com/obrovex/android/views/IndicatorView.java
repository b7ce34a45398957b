/*
 * Draws a filled bar in one tab-wide slot of the view and moves it as the selection or the scroll
 * progress changes. Slot width is the view width divided by count, so it is only meaningful after
 * layout. Draw and window-focus callbacks rebuild the bar rect while the width is still zero, then
 * reapply the stored selection so the bar lands in the right slot.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.obrovex.android.R;

public class IndicatorView extends Indicator {
	private int count = 3;
	private int foregroundColor;
	private int backgroundColor;
	private int selection;
	private int offset = 0;

	private Rect backgroundRect;
	private RectF foregroundRect;
	private int foregroundWidth;

	private Paint backgroundPaint;
	private Paint foregroundPaint;

	public IndicatorView(Context context, int tabCount) {
		super(context);
		init(context);
		count = tabCount;
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		foregroundColor = context.getResources().getColor(R.color.textYellow);
		backgroundColor = context.getResources().getColor(R.color.touming);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);

		foregroundPaint = new Paint();
		foregroundPaint.setAntiAlias(true);
		foregroundPaint.setColor(foregroundColor);
	}

	@Override
	public void setSelection(int selection) {
		this.selection = selection;
		if (foregroundRect != null) {
			// With a view width of 300 and count 3 the slot is 100, so selection 1 puts the bar at
			// left 100 and right 200.
			foregroundRect.left = foregroundWidth * selection;
			foregroundRect.right = foregroundWidth * (selection + 1);
		}
	}

	@Override
	public void setCount(int count) {
		this.count = count;
		// Before layout getWidth() is 0, which leaves the slot width 0 so that draw later rebuilds
		// it; a count of 0 would divide by zero.
		foregroundWidth = getWidth() / count;
	}

	@Override
	public void update(float positionOffset, int position) {
		if (foregroundRect != null) {
			// positionOffset is the fraction scrolled toward the next page; with slot 100,
			// position 0 and offset 0.5 give left 50 and right 150.
			foregroundRect.left = foregroundWidth * (position + positionOffset);
			foregroundRect.right = foregroundWidth * (position + 1 + positionOffset);
		}
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (foregroundWidth <= 0 || foregroundRect == null) {
			// This is the no-argument init, which rebuilds the bar rect from the current size, not
			// the color setup.
			init();
		}
		canvas.drawRect(foregroundRect, foregroundPaint);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus && foregroundWidth <= 0) {
			init();
			invalidate();
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	private void init() {
		foregroundWidth = getWidth() / count;
		// The starting left and right are replaced straight away by setSelection, and only the
		// full view height is kept.
		foregroundRect = new RectF(15, 0, foregroundWidth / 2, getHeight());
		setSelection(this.selection);
	}

}

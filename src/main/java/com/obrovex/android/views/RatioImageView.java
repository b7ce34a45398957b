/*
 * Sets the view's height from its measured width and a width/height ratio.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Keeps width / height at the ratio set; height follows the measured width.
 */
public class RatioImageView extends ImageView {
    private float ratio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Asks for a new layout pass so the new ratio takes effect; a ratio of 0 or below turns
        // the rule off.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            // Keeps the width from the normal measure and ignores the height spec: a width of 600
            // with a ratio of 1.5 gives a height of 400, and the cast truncates any fraction.
            setMeasuredDimension(width, (int) (width / ratio));
        }
    }
}

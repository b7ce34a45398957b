// Stand-in for the SwipeCaptcha library: an image with a square gap at a random place and a
// piece cut from it that the swipe value moves along; a match is a swipe that ends near the gap.
package com.mcxtzhang.captchalib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

public class SwipeCaptchaView extends ImageView {
    private Random random = new Random();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCaptchaMatchCallback onCaptchaMatchCallback;
    private int gapSize;
    private int gapX;
    private int gapY;
    private int swipeValue;

    public interface OnCaptchaMatchCallback {

        void matchSuccess(SwipeCaptchaView swipeCaptchaView);

        void matchFailed(SwipeCaptchaView swipeCaptchaView);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setOnCaptchaMatchCallback(OnCaptchaMatchCallback onCaptchaMatchCallback) {
        this.onCaptchaMatchCallback = onCaptchaMatchCallback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createCaptcha();
    }

    public void createCaptcha() {
        gapSize = Math.min(getWidth() / 5, getHeight() / 2);
        gapX = gapSize + random.nextInt(Math.max(1, getWidth() - 2 * gapSize));
        gapY = random.nextInt(Math.max(1, getHeight() - gapSize));
        swipeValue = 0;
        invalidate();
    }

    public void setCurrentSwipeValue(int value) {
        swipeValue = value;
        invalidate();
    }

    public int getMaxSwipeValue() {
        return getWidth() - gapSize;
    }

    public void matchCaptcha() {
        // The match tolerance is fixed here at a sixth of the gap size (a 60 px gap must end
        // within 10 px of gapX) and cannot be set as in the library.
        if (Math.abs(swipeValue - gapX) <= gapSize / 6) {
            onCaptchaMatchCallback.matchSuccess(this);
        } else {
            onCaptchaMatchCallback.matchFailed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(gapX, gapY, gapX + gapSize, gapY + gapSize, paint);
        // The piece shows the image under the gap, moved to the swipe value.
        canvas.save();
        canvas.translate(swipeValue - gapX, 0);
        canvas.clipRect(gapX, gapY, gapX + gapSize, gapY + gapSize);
        super.onDraw(canvas);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(swipeValue, gapY, swipeValue + gapSize, gapY + gapSize, paint);
    }
}

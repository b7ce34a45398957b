/*
 * Fits the drawable inside the view and centres it, then lets pinch, double tap and drag change
 * zoom and position through one shared matrix. Both gesture detectors are fed from onTouchEvent.
 * zoom keeps the zoom factor relative to the fitted size in scale, clamped between 1 and
 * MAX_SCALE. Every zoom and drag ends in fixTranslate, which maps the image bounds and shifts the
 * matrix. reset rebuilds the fit whenever the drawable or the view size changes.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 查看大图：双指缩放、双击放大/还原、放大后拖动
 */
public class ScaleImageView extends ImageView {
    /**
     * Upper limit for scale: 4 means four times the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    // 相对于适应屏幕大小的缩放倍数
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies the image matrix only with the MATRIX scale type; any other type would
        // override setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous onScale event, so successive
                // calls multiply into scale.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the old position minus the new one, so they are
                // negated to make the image follow the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                fixTranslate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fit returns to the fit; at the fit, a double tap zooms from 1
                // to 2 around the tap point.
                if (scale > 1f) {
                    reset();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    //图片适应控件大小并居中
    public void reset() {
        scale = 1f;
        matrix.reset();
        Drawable d = getDrawable();
        // With no drawable, a drawable without intrinsic size, or before layout (width 0), the
        // matrix stays identity; onSizeChanged runs reset again once the size is known.
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamping example: scale 3 with factor 2 gives min(6, 4) = 4, so the matrix is scaled by
        // 4/3. At scale 1, a factor of 0.5 clamps to 1, and the ratio is 1, so nothing changes.
        float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
        // The matrix already holds the old zoom on top of the fit, so only the ratio of new to old
        // is applied.
        matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        fixTranslate();
    }

    // 比控件小的方向居中，比控件大的方向不留空白
    private void fixTranslate() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private float offset(float start, float end, int size) {
        // If the image fits, it is centred: with size 1000 and an image spanning 100 to 700, the
        // result is (1000-600)/2-100 = 100. If it is larger, an edge gap is closed: an image
        // spanning -1200 to 800 gives 1000-800 = 200.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed, including ACTION_DOWN, so the detectors receive the whole
        // gesture.
        return true;
    }
}

// Stand-in for the CircleProgressView library: a ring filled to its value (of 100), with the
// value in the middle.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private static final float MAX_VALUE = 100;
    private float currentValue;
    private boolean showBlock;
    private boolean seekModeEnabled;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setValue(float value) {
        currentValue = value;
        invalidate();
    }

    /**
     * This stub stores this flag and the seek flag but never reads either, so it draws no blocks
     * and ignores touches, unlike the library.
     */
    public void setShowBlock(boolean showBlock) {
        this.showBlock = showBlock;
    }

    public void setSeekModeEnabled(boolean seekModeEnabled) {
        this.seekModeEnabled = seekModeEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.RED);
        canvas.drawArc(oval, -90, 360 * Math.min(currentValue, MAX_VALUE) / MAX_VALUE, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf((int) currentValue), size / 2, size / 2 - (paint.ascent() + paint.descent()) / 2, paint);
    }
}

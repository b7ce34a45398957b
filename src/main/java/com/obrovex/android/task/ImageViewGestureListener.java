/*
 * Turns flings on the image viewer into navigation. A horizontal move beyond FLIP_DISTANCE calls
 * the activity's runLeft or runRight, a vertical one is consumed, and the other callbacks report
 * unhandled so taps still reach the view's click listener.
 */
package com.obrovex.android.task;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ImageViewGestureListener implements GestureDetector.OnGestureListener {
    protected static final float FLIP_DISTANCE = 50;

    private ImageViewActivity activity;
    public ImageViewGestureListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Horizontal moves are checked first. A fling from x=300 to x=200 is 100 px left, which
        // passes the 50 px threshold and shows the next image. Returning true keeps the release
        // from also counting as a click.
        if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
            activity.runLeft();
            return true;
        }
        if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
            activity.runRight();
            return true;
        }
        // 垂直滑动只消费事件
        if (e1.getY() - e2.getY() > FLIP_DISTANCE) {
            return true;
        }
        if (e2.getY() - e1.getY() > FLIP_DISTANCE) {
            return true;
        }

        return false;
    }
}

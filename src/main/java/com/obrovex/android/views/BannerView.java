/*
 * A ViewPager that can advance one page at a time on a timer.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 首页轮播图，startLoop(true)后每隔几秒翻到下一张
 */
public class BannerView extends ViewPager {
    /**
     * In milliseconds, as postDelayed expects, so 4 seconds.
     */
    private static final int LOOP_DELAY = 4000;
    /**
     * Created with the view, so it posts to that thread's looper, which is the UI thread for views
     * built there.
     */
    private Handler handler = new Handler();

    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1);
            // Reschedules itself, so the loop keeps running until startLoop removes it.
            handler.postDelayed(this, LOOP_DELAY);
        }
    };

    public BannerView(Context context) {
        super(context);
    }

    public void setViewList(List<View> viewList) {
        setAdapter(new BannerAdapter(viewList));
        // 从中间开始，左右都能滑
        if (viewList.size() > 1) {
            // For example, 3 views start at item 3000. With a single view the pager stays at item
            // 0.
            setCurrentItem(viewList.size() * 1000, false);
        }
    }

    public void startLoop(boolean loop) {
        // Removing first means repeated startLoop(true) calls never stack two loops;
        // startLoop(false) only stops it.
        handler.removeCallbacks(loopRunnable);
        if (loop) {
            handler.postDelayed(loopRunnable, LOOP_DELAY);
        }
    }
}

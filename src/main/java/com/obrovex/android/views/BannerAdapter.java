/*
 * A PagerAdapter that cycles through a fixed list of views without end. With more than one view it
 * reports Integer.MAX_VALUE pages and maps each page to view position % size; for example, page 9
 * of 4 views shows view 1.
 */
package com.obrovex.android.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private List<View> viewList;
    private final int cacheCount = 3;
    private int size;

    public BannerAdapter(List<View> viewList) {
        this.viewList = viewList;
        // The size is captured here, so later changes to the list are not seen.
        this.size = viewList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // With three views or fewer, views stay attached when paged out, and instantiateItem moves
        // them into place when they are needed again.
        if (viewList.size() > cacheCount) {
            container.removeView(viewList.get(position % size));
        }

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view can back several pages, so it is detached from its current parent before
        // being added here.
        ViewGroup parent = (ViewGroup) viewList.get(position % size).getParent();
        if (parent != null) {
            parent.removeView(viewList.get(position % size));
        }

        container.addView(viewList.get(position % size));
        return viewList.get(position % size);
    }

    @Override
    public int getCount() {
        return this.size <= 1 ? this.size : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

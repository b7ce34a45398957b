// Stand-in for SmartRefreshLayout 1.0.x: a layout around one content view. Pulling the content
// down from its top calls the refresh listener; when the content's list shows its last item,
// the load-more listener is called.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout,
        ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableLoadmoreWhenContentNotFull;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private int touchSlop;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    @Override
    public void setEnableLoadmoreWhenContentNotFull(boolean enable) {
        enableLoadmoreWhenContentNotFull = enable;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    public void autoRefresh() {
        autoRefresh(0);
    }

    @Override
    public void autoRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (enableRefresh && !refreshing) {
                    startRefresh();
                }
            }
        }, delayed);
    }

    @Override
    public void finishRefresh() {
        // Unlike the library, this only clears flags and closes nothing with an animation, because
        // no header is ever shown.
        refreshing = false;
        noMoreData = false;
    }

    @Override
    public void finishLoadmore() {
        loading = false;
    }

    @Override
    public void finishLoadmoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    private void startRefresh() {
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        checkLoadmore();
    }

    @Override
    public void onScrollChanged() {
        checkLoadmore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        checkLoadmore();
        return handled;
    }

    private void checkLoadmore() {
        View list = findList(getChildAt(0));
        if (list == null || !enableLoadmore || noMoreData || loading || refreshing || loadmoreListener == null) {
            return;
        }
        boolean full = list.canScrollVertically(-1) || list.canScrollVertically(1);
        if (showsLastItem(list) && (full || enableLoadmoreWhenContentNotFull)) {
            loading = true;
            // Unlike the library, no footer is shown here: the listener is called as soon as the
            // found list shows its last item, checked on every layout, scroll and touch.
            loadmoreListener.onLoadmore(this);
        }
    }

    private static View findList(View view) {
        if (view instanceof AbsListView || (view instanceof RecyclerView
                && ((RecyclerView) view).getLayoutManager() != null
                && ((RecyclerView) view).getLayoutManager().canScrollVertically())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean showsLastItem(View list) {
        if (list instanceof AbsListView) {
            AbsListView absList = (AbsListView) list;
            return absList.getCount() > 0 && absList.getLastVisiblePosition() == absList.getCount() - 1;
        }
        RecyclerView recycler = (RecyclerView) list;
        int count = recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
        return count > 0 && recycler.getChildCount() > 0
                && recycler.getChildAdapterPosition(recycler.getChildAt(recycler.getChildCount() - 1)) == count - 1;
    }

    private boolean canPull(float dy) {
        View content = getChildAt(0);
        View target = findList(content);
        return enableRefresh && !refreshing && content != null && dy > touchSlop
                && !(target != null ? target : content).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return canPull(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return enableRefresh;
            case MotionEvent.ACTION_MOVE:
                if (canPull(dy)) {
                    // Unlike the library, no header is drawn: the content just follows the finger
                    // at half the pull distance and springs back on release.
                    content.setTranslationY(dy / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulled = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && content.getTranslationY() >= DensityUtil.dp2px(40);
                content.setTranslationY(0);
                if (pulled) {
                    startRefresh();
                }
                break;
        }
        return true;
    }
}

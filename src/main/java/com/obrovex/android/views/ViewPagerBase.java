/*
 * Vertical LinearLayout that owns a support ViewPager and passes its page events to an Indicator,
 * to the subclass's setSelection and then to an optional outside listener. A subclass builds its
 * header, sets size and indicatorView, and then calls initPager, which creates the pager and hands
 * it to setStartPageAndAddView to be placed. Methods that use viewPager directly need initPager to
 * have run first.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class ViewPagerBase extends LinearLayout {
	protected Indicator indicatorView;
	protected int size;
	protected boolean modeScroll;
	protected android.support.v4.view.ViewPager viewPager;
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected android.support.v4.view.ViewPager.OnPageChangeListener mOnPageChangeListener;

	public ViewPagerBase(Context context) {
		super(context);
		init(context);
	}

	public ViewPagerBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewPagerBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setOrientation(LinearLayout.VERTICAL);
		// This runs while the superclass is being constructed, before the subclass's own field
		// initializers run.
		initView();
	}

	/**
	 * Tab 需要显示不同样式的UI情况，可以通过此方法不同的UI显示
	 */
	protected abstract void initView();

	/**
	 * 获取当前选择的索引页, 最小值从0开始
	 */
	public int getCurrentItem() {
		return viewPager != null ? viewPager.getCurrentItem() : 0;
	}

	/**
	 * 设置初始页面，并添加显示
	 */
	protected abstract void setStartPageAndAddView();

	protected void initPager() {
		viewPager = new android.support.v4.view.ViewPager(mContext);
		viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// indicatorView must be set before any scrolling, because it is used here without
				// a null check.
				indicatorView.update(positionOffset, position);
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				setSelection(position);
				// During a drag or settle, onPageScrolled already positions the indicator, so the
				// selection only snaps it when no scroll is in progress.
				if (!modeScroll) {
					indicatorView.setSelection(position);
				}
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// modeScroll is true while dragging or settling and false only once the pager is
				// idle.
				if (state == android.support.v4.view.ViewPager.SCROLL_STATE_IDLE) {
					modeScroll = false;
				} else {
					modeScroll = true;
				}
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});

		// The pager exists and its listener is attached before the subclass adds it to the layout.
		setStartPageAndAddView();
	}

	/**
	 * 选择当前Tab
	 * 
	 * @param position
	 */
	public abstract void setSelection(int position);

	/**
	 * 根据索引页所在位置选择Tab
	 * 
	 * @param position
	 */
	public void check(int position) {
		// Does nothing before initPager, whereas setCurrentItem, setOffScreenPageLimit and
		// setAdapter use viewPager without a null check.
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * 设置索引页的切换监听
	 * 
	 * @param listener
	 */
	public void setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void setCurrentItem(int position) {
		viewPager.setCurrentItem(position);
	}

	/**
	 * 设置左右两侧预加载的页数（默认为1）
	 *
	 * @param limit
	 */
	public void setOffScreenPageLimit(int limit) {
		viewPager.setOffscreenPageLimit(limit);
	}

	public void setAdapter(PagerAdapter adapter) {
		viewPager.setAdapter(adapter);
	}

}

/*
 * Combines a row of tabs with a swipeable pager below it. init builds the tab row, inflates an
 * indicator and adds a divider, and then the base class creates the pager and adds it. A tab click
 * highlights that tab and moves the pager; the resulting page change comes back through
 * setSelection(int), which highlights again and notifies the tab listener, so tabs and pages stay
 * in step. With background false the row has no background drawable, and tab text is yellow when
 * selected and black when not.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.utils.DPIUtil;

public class ViewPager extends ViewPagerBase {

	protected OnTabChangedListener mOnTabChangedListener;
	private LinearLayout tabGroup;
	private View selectedView;

	private boolean showBubble = false;
	private boolean background = true;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnTabChangedListener {
		public void onTabChanged(int currentIndex);
	}

	public void init(String[] tabNames) {
		init(tabNames, null);
	}

	public void init(String[] names, int[] bubbleIds) {
		showBubble = (bubbleIds != null);
		// Order matters: initTab sets size, initIndicator uses it for the count, and initPager
		// uses it for the offscreen page limit.
		initTab(names, bubbleIds, true);
		initIndicator();
		initPager();
	}

	public void init(String[] names, int[] bubbleIds, boolean background) {
		showBubble = (bubbleIds != null);
		initTab(names, bubbleIds, background);
		initIndicator();
		initPager();
	}

	/**
	 * Left empty; the base constructor calls it before this subclass's fields are set, so all
	 * building is done in init instead.
	 */
	@Override
	protected void initView() {
	}

	/**
	 * 初始化tab页签显示
	 * 
	 * @param names
	 */
	private void initTab(String[] names, int[] bubbleIds, boolean background) {
		// size is the base-class field read later by initIndicator and setStartPageAndAddView.
		size = names.length;
		tabGroup = new LinearLayout(mContext);
		tabGroup.setOrientation(LinearLayout.HORIZONTAL);
		tabGroup.setGravity(Gravity.CENTER_VERTICAL);
		tabGroup.setWeightSum(size);
		// Stored so that setTabSelected and setTabUnselected know whether to apply the fixed text
		// colors.
		this.background = background;
		if (background) {
			tabGroup.setBackgroundResource(R.drawable.top_bar_bg_d2);
		}
		for (int i = 0; i < size; i++) {
			RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.tab_button, null);

			layout.setTag(i);

			TextView tabBubble = layout.findViewById(R.id.tabBackgound);
			TextView tabName = layout.findViewById(R.id.tabName);

			tabName.setText(names[i]);

			if (bubbleIds != null) {
				try {
					tabBubble.setBackgroundResource(bubbleIds[i]);
				} catch (Exception e) {
				}
			}

			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (selectedView != view) {
						setSelection(view);
						// The tab is highlighted first; the page change this triggers calls
						// setSelection(int), which notifies the tab listener.
						viewPager.setCurrentItem((int) view.getTag());
					}
				}
			});
			tabGroup.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		}
		selectedView = tabGroup.getChildAt(0);
		setTabSelected(selectedView);

		// The tab row has a fixed height of 32dp.
		addView(tabGroup, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DPIUtil.dip2px(32f)));
	}

	private void setTabSelected(View view) {
		if (view != null) {
			view.setSelected(true);
			View indicatorV = view.findViewById(R.id.indicator_v);
			if (indicatorV != null) {
				indicatorV.setVisibility(View.VISIBLE);
			}
			TextView tv = view.findViewById(R.id.tabName);
			if (!background) {
				// These colors apply only in no-background mode; otherwise only the selected state
				// and the indicator visibility change.
				tv.setTextColor(Color.parseColor("#FFFFDC14"));
				if (indicatorV != null) {
					indicatorV.setBackgroundColor(Color.parseColor("#FFFFDC14"));
				}
			}

		}
	}

	private void setTabUnselected(View view) {
		if (view != null) {
			view.setSelected(false);
			View indicatorV = view.findViewById(R.id.indicator_v);
			if (indicatorV != null) {
				indicatorV.setVisibility(View.GONE);
			}

			TextView tv = view.findViewById(R.id.tabName);
			if (!background) {
				// The indicator color is not reset because unselected tabs hide the indicator
				// anyway.
				tv.setTextColor(Color.BLACK);
			}
		}
	}

	private void initIndicator() {
		// The root of indicator_view must be an Indicator subclass or this cast fails.
		indicatorView = (Indicator) mInflater.inflate(R.layout.indicator_view, null);
		indicatorView.setCount(size);
		indicatorView.setSelection(0);

		View divider = new View(mContext);
		divider.setBackgroundColor(getResources().getColor(R.color.highDivider));

		// A 7dp divider goes between the tab row and the pager.
		addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, DPIUtil.dip2px(7f)));
	}

	/**
	 * 更新tab文字
	 * 
	 * @param name
	 * @param position
	 */
	public void updateTabName(CharSequence name, int position) {
		if (position >= 0 && position < tabGroup.getChildCount()) {
			TextView tabName = tabGroup.getChildAt(position).findViewById(R.id.tabName);
			tabName.setText(name);
		}
	}

	/**
	 * 获取当前选择的索引页, 最小值从0开始
	 */
	@Override
	public int getCurrentItem() {
		return viewPager != null ? viewPager.getCurrentItem() : 0;
	}

	@Override
	protected void setStartPageAndAddView() {
		// A limit of size minus 1 keeps every page alive; with 4 tabs a limit of 3 covers all the
		// others from any page.
		viewPager.setOffscreenPageLimit(size - 1);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 显示tab气泡文字
	 * 
	 * @param position
	 */
	public void showBubbleText(int position) {
		// Ignored when no bubble ids were given or when the position is outside the tab range.
		if (showBubble && position <= tabGroup.getChildCount() - 1 && position >= 0) {
			tabGroup.getChildAt(position).findViewById(R.id.tabBackgound).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏tab气泡文字
	 * 
	 * @param position
	 */
	public void hideBubbleText(int position) {
		if (showBubble && position <= tabGroup.getChildCount() - 1 && position >= 0) {
			tabGroup.getChildAt(position).findViewById(R.id.tabBackgound).setVisibility(View.GONE);
		}
	}

	@Override
	public void setSelection(int position) {
		// Called by the base pager listener with each newly selected page, so the listener hears
		// about swipes as well as clicks.
		setSelection(tabGroup.getChildAt(position));
		if (mOnTabChangedListener != null) {
			mOnTabChangedListener.onTabChanged(position);
		}
	}

	/**
	 * 设置选择的tab
	 * 
	 * @param currentView
	 */
	private void setSelection(View currentView) {
		setTabUnselected(selectedView);
		selectedView = currentView;
		setTabSelected(selectedView);
	}

	/**
	 * 设置tab选择事件
	 * 
	 * @param mOnChangedListener
	 */
	public void setOnTabChangedListener(OnTabChangedListener mOnChangedListener) {
		this.mOnTabChangedListener = mOnChangedListener;
	}
}

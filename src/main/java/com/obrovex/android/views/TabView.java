/*
 * Builds a horizontal row of equally weighted tabs from a name array, each inflated from a tab
 * layout and tagged with its index. init must run before the other public methods, because it
 * creates tabGroup. The selection lives in selectedView: a click on another tab or a call to
 * setSelection(int) unselects the old tab, selects the new one and notifies the listener. Per-tab
 * bubble backgrounds, if supplied, can then be shown or hidden by index.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovex.android.R;

public class TabView extends LinearLayout {

	private View selectedView;
	private int size;
	private boolean showBubble = false;
	protected OnTabChangedListener mOnTabChangedListener;
	private LinearLayout tabGroup;
	private Context mContext;

	public TabView(Context context) {
		super(context);
		mContext = context;
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public interface OnTabChangedListener {
		public void onTabChanged(int currentIndex);
	}

	public void init(String[] tabNames) {
		init(tabNames, null);
	}

	public void init(String[] names, int[] bubbleIds) {
		// The bubble show and hide methods act only when a bubble id array was passed here.
		showBubble = (bubbleIds != null);
		initTab(names, bubbleIds);
	}

	/**
	 * 初始化tab页签显示
	 * 
	 * @param names
	 */
	private void initTab(String[] names, int[] bubbleIds) {
		// The weight sum equals the tab count and each child has weight 1, so with 4 tabs each
		// gets a quarter of the width.
		size = names.length;
		tabGroup = new LinearLayout(mContext);
		tabGroup.setOrientation(LinearLayout.HORIZONTAL);
		tabGroup.setGravity(Gravity.CENTER_VERTICAL);
		tabGroup.setWeightSum(size);
		tabGroup.setBackgroundResource(R.drawable.top_bar_bg_d2);
		for (int i = 0; i < size; i++) {
			RelativeLayout layout = (RelativeLayout) View.inflate(mContext, R.layout.tab_button, null);

			// The index stored in the tag is read back by the click listener to select this tab.
			layout.setTag(i);

			TextView tabBubble = layout.findViewById(R.id.tabBackgound);
			TextView tabName = layout.findViewById(R.id.tabName);

			tabName.setText(names[i]);

			if (bubbleIds != null) {
				// If bubbleIds is shorter than names, the lookup throws for the later tabs; the
				// exception is swallowed and those tabs keep their default bubble background.
				try {
					tabBubble.setBackgroundResource(bubbleIds[i]);
				} catch (Exception e) {
				}
			}

			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Clicking the tab that is already selected does nothing and does not notify
					// the listener.
					if (selectedView != view) {
						setSelection((int) view.getTag());
					}
				}
			});
			tabGroup.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		}
		// The first tab starts selected without notifying the listener; with an empty names array
		// there is no child 0 to select.
		selectedView = tabGroup.getChildAt(0);
		setTabSelected(selectedView);

		addView(tabGroup, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	private void setTabSelected(View view) {
		view.setSelected(true);
		// indicator_v is optional in the tab layout; when present it is visible only on the
		// selected tab.
		View indicatorV = view.findViewById(R.id.indicator_v);
		if (indicatorV != null) {
			indicatorV.setVisibility(View.VISIBLE);
		}
	}

	private void setTabUnselected(View view) {
		view.setSelected(false);
		View indicatorV = view.findViewById(R.id.indicator_v);
		if (indicatorV != null) {
			indicatorV.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新tab文字
	 * 
	 * @param name
	 * @param position
	 */
	public void updateTabName(CharSequence name, int position) {
		// Positions outside 0 to child count minus 1 are ignored.
		if (position >= 0 && position < tabGroup.getChildCount()) {
			TextView tabName = tabGroup.getChildAt(position).findViewById(R.id.tabName);
			tabName.setText(name);
		}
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

	/**
	 * 设置tab选择事件
	 * 
	 * @param mOnChangedListener
	 */
	public void setOnTabChangedListener(OnTabChangedListener mOnChangedListener) {
		this.mOnTabChangedListener = mOnChangedListener;
	}

	/**
	 * 设置选择的tab索引
	 * 
	 * @param position
	 */
	public void setSelection(int position) {
		// The listener is notified on every call, even for the tab that is already selected,
		// unlike a click.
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
		// The old tab must be unselected before the field is overwritten, otherwise it would keep
		// its selected look.
		setTabUnselected(selectedView);
		selectedView = currentView;
		setTabSelected(selectedView);
	}
}

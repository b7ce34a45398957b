/*
 * Embeds two activities in a fragment through a LocalActivityManager and shows their decor views
 * as the two pages of a ViewPager, switched either by swiping or by tapping two tab labels. Each
 * fragment lifecycle callback is forwarded to the manager, so the embedded activities are created,
 * resumed, paused, stopped and destroyed along with the fragment. The adapter restarts the
 * embedded activity each time a page is instantiated. Because getItemPosition returns
 * POSITION_NONE, the notifyDataSetChanged call in onResume rebuilds every page. In the special
 * version only one page is offered and the tab row is hidden; otherwise a guide overlay appears
 * once, remembered by a stored flag.
 */
package com.obrovex.android.home;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseFragment;
import com.obrovex.android.base.Config;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.LocalDataUtil;

public class AllTaskFragment extends BaseFragment {
    /**
     * Created in onCreate, before initView attaches the adapter, because instantiateItem needs it
     * to start the embedded activities.
     */
    private LocalActivityManager activitymanger;
    private TextView jiucaiTab;
    private TextView renwuTab;
    private ViewPager viewPager;
    /**
     * Index of the selected page, kept in step by onPageSelected; the tab click handlers read it
     * to skip a jump to the page already shown.
     */
    private int curTabIndex = 0;
    /**
     * Decor views of the most recently started embedded activities; destroyItem removes whichever
     * one matches its position.
     */
    private View page1, page2;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        activitymanger.dispatchResume();

        // With POSITION_NONE every page is discarded and re-instantiated, so when logged in each
        // resume restarts the embedded activities and their content reloads.
        if (Config._isLogin) {
            pagerAdapter.notifyDataSetChanged();
        } else {
            showToast("您需要先登录才能完成任务");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activitymanger = new LocalActivityManager(getActivity(), true);
        // Passing the saved state lets the manager restore the embedded activities' state.
        activitymanger.dispatchCreate(savedInstanceState);

        if (!Config._isLogin) {
            // Login is opened with request code 101 whenever the fragment is created while logged
            // out.
            LoginActivity.openForResult(this, 101);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The finishing flag tells the manager whether the embedded activities are pausing for
        // good or only temporarily.
        activitymanger.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        activitymanger.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activitymanger.dispatchDestroy(getActivity().isFinishing());
    }

    @Override
    protected void initView(View view) {
        jiucaiTab = view.findViewById(R.id.tab_jiucai_tv);
        jiucaiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curTabIndex != 0) {
                    viewPager.setCurrentItem(0, true);
                }
            }
        });

        renwuTab = view.findViewById(R.id.tab_007_tv);
        renwuTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curTabIndex != 1) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        });

        viewPager = view.findViewById(R.id.taskviewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curTabIndex = position;
                // Position 0 gets the highlight colour and left "select" background, and the other
                // tab gets the dark colour; position 1 is the mirror image.
                if (position == 0) {
                    jiucaiTab.setTextColor(0xFFFFB514);
                    jiucaiTab.setBackgroundResource(R.drawable.tudi_tab_select_left_bg);

                    renwuTab.setTextColor(0xFF1A1A1A);
                    renwuTab.setBackgroundResource(R.drawable.tudi_tab_unselect_right_bg);
                } else if (position == 1) {
                    jiucaiTab.setTextColor(0xFF1A1A1A);
                    jiucaiTab.setBackgroundResource(R.drawable.tudi_tab_unselect_left_bg);

                    renwuTab.setTextColor(0xFFFFB514);
                    renwuTab.setBackgroundResource(R.drawable.tudi_tab_select_right_bg);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final View guideImg = view.findViewById(R.id.guide_three);
        if (Config._specialVer) {
            View layout = view.findViewById(R.id.tab_layout);
            layout.setVisibility(View.GONE);
        } else {
            // The flag is stored as soon as the guide is shown, not when it is tapped, so it
            // appears at most once even if the user never dismisses it.
            if (!LocalDataUtil.getBoolValue(getContext(), "task_guide")) {
                guideImg.setVisibility(View.VISIBLE);
                guideImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideImg.setVisibility(View.GONE);
                    }
                });
                LocalDataUtil.setValue(getContext(), "task_guide", true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alltask;
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Intent taskintent = new Intent(getContext(), TaskActivity.class);
            Intent taskCenterIntent = new Intent(getContext(), TaskCenterActivity.class);

            View view = null;
            if (position == 0) {
                // Destroying the activity with this id first forces startActivity to build a fresh
                // instance instead of handing back the existing one.
                activitymanger.destroyActivity("TaskCenterActivity", true);
                page1 = activitymanger.startActivity("TaskCenterActivity", taskCenterIntent).getDecorView();
            }

            if (position == 1) {
                activitymanger.destroyActivity("TaskActivity", true);
                page2 = activitymanger.startActivity("TaskActivity", taskintent).getDecorView();
            }
            view = position == 0 ? page1 : page2;
            // The view may still be attached from an earlier instantiation, and a view cannot be
            // added to a parent twice, so it is detached first.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);

            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached here; the embedded activity stays alive until the next
            // instantiateItem or the fragment's destroy.
            View view = position == 0 ? page1 : page2;
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // In the special version only page 0 is created, which matches the hidden tab row.
            return Config._specialVer ? 1 : 2;
        }
    };

}

/*
 * Shows two ranked lists, tudi and tusun, on a two-page ViewPager, with two tab views that also
 * switch pages, and fetches each list from the server when it is needed. onCreate builds both
 * pages and fetches only the tudi list; the tusun list is first requested when page 1 is selected.
 * Each successful response is stored in tudiBean or tusunBean and passed to updateView with index
 * type minus one. updateView refreshes that page's header counts and adapter, or reacts to an
 * empty list with a popup (tudi) or the no_tu_sun view (tusun). curTabIndex and hasTusun together
 * decide, through showNoTuSun, whether that view is visible.
 */
package com.obrovex.android.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.DevoteListBean;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.views.CommonPopupWindow;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DevoteListActivity extends BaseActivity {

    /**
     * Starts this activity from any context with no extras.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, DevoteListActivity.class));
    }

    /**
     * Request types passed to getDevoteList; subtracting one gives the page index updateView
     * expects, so 1 maps to page 0 and 2 maps to page 1.
     */
    private static final int TYPE_TUDI = 1;
    private static final int TYPE_TUSUN = 2;

    /**
     * Selected pager page: 0 is tudi, 1 is tusun. showNoTuSun reads this to show the tusun hint
     * only on its own page.
     */
    private int curTabIndex = 0;

    private ViewPager viewPager;
    private TextView tudiTab;
    private TextView tusunTab;

    /**
     * Both pages are inflated once in initView and reused by pagerAdapter for the whole life of
     * the activity.
     */
    private View tudiPage;
    private View tusunPage;
    private ListView tudiListView;
    private ListView tusunListView;
    /**
     * Last successful response per type; null until one arrives, which makes onPageSelected fetch
     * again and makes the adapters report zero rows.
     */
    private DevoteListBean tudiBean;
    private DevoteListBean tusunBean;
    /**
     * Starts true so the hint stays hidden until a tusun response shows an empty list.
     */
    private boolean hasTusun = true;
    /**
     * Found in the activity layout, not inside a page, so it is shown or hidden independently of
     * which page the pager displays.
     */
    View notuSunVIew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devote_list);
        initView();
        // Only the tudi list is fetched at start; the tusun list waits until page 1 is selected.
        getDevoteList(TYPE_TUDI);
    }

    /**
     * Pages the two fixed views rather than fragments; the page object is the view itself, which
     * is why isViewFromObject compares by reference.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page;
            if (position == 0) {
                page = tudiPage;
            } else {
                page = tusunPage;
            }
            // A view can have only one parent, so if the pager still holds this page it is
            // detached before being added again; otherwise addView would throw
            // IllegalStateException.
            if (container.indexOfChild(page) >= 0) {
                container.removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View page;
            if (position == 0) {
                page = tudiPage;
            } else {
                page = tusunPage;
            }
            // Guarded so that destroying a page that is already detached does nothing.
            if (container.indexOfChild(page) >= 0) {
                container.removeView(page);
            }
        }
    };

    /**
     * Rows come straight from tudiBean's list; getCount returns 0 while the bean or its list is
     * null, so the ListView can be bound before any data arrives.
     */
    private BaseAdapter tudiListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (tudiBean == null || tudiBean.getList() == null) {
                return 0;
            }
            return tudiBean.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Called only for positions below getCount, so tudiBean and its list are non-null
            // here.
            DevoteListBean.ListBean listBean = tudiBean.getList().get(position);
            View view = convertView;
            if (view == null) {
                view = View.inflate(DevoteListActivity.this, R.layout.devote_list_item, null);
            }
            TextView rankTv = view.findViewById(R.id.rank_tv);
            ImageView avatarIv = view.findViewById(R.id.avatar_iv);
            TextView nameTv = view.findViewById(R.id.name_tv);
            TextView jiucaiTv = view.findViewById(R.id.jiucai_tv);

            // The top three ranks get darker text and a rank badge. For example, position 0 shows
            // "1" with rank1_bg, while position 3 shows "4" in the lighter color with resource 0,
            // which clears any badge left on a recycled row.
            rankTv.setTextColor(position < 3 ? 0xff1a1a1a : 0xff959595);
            rankTv.setText(String.valueOf(position + 1));
            avatarIv.setBackgroundResource(position == 0 ? R.drawable.rank1_bg :
                    (position == 1 ? R.drawable.rank2_bg :
                            (position == 2 ? R.drawable.rank3_bg : 0)));
            GlideUtil.loadCircleImage(DevoteListActivity.this, avatarIv, listBean.getUinfo().getAvatar(), R.drawable.default_avatar);
            nameTv.setText(listBean.getUinfo().getName());
            jiucaiTv.setText(listBean.getDevote_amount());
            return view;
        }
    };

    /**
     * Same row binding as tudiListAdapter, reading tusunBean instead.
     */
    private BaseAdapter tusunListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (tusunBean == null || tusunBean.getList() == null) {
                return 0;
            }
            return tusunBean.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DevoteListBean.ListBean listBean = tusunBean.getList().get(position);
            View view = convertView;
            if (view == null) {
                view = View.inflate(DevoteListActivity.this, R.layout.devote_list_item, null);
            }
            TextView rankTv = view.findViewById(R.id.rank_tv);
            ImageView avatarIv = view.findViewById(R.id.avatar_iv);
            TextView nameTv = view.findViewById(R.id.name_tv);
            TextView jiucaiTv = view.findViewById(R.id.jiucai_tv);

            rankTv.setTextColor(position < 3 ? 0xff1a1a1a : 0xff959595);
            rankTv.setText(String.valueOf(position + 1));
            avatarIv.setBackgroundResource(position == 0 ? R.drawable.rank1_bg :
                    (position == 1 ? R.drawable.rank2_bg :
                            (position == 2 ? R.drawable.rank3_bg : 0)));
            GlideUtil.loadCircleImage(DevoteListActivity.this, avatarIv, listBean.getUinfo().getAvatar(), R.drawable.default_avatar);
            nameTv.setText(listBean.getUinfo().getName());
            jiucaiTv.setText(listBean.getDevote_amount());
            return view;
        }
    };

    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both pages use one layout, so each ListView is looked up under its own page root; only
        // the tusun page's title text is overwritten, and the tudi page keeps the layout's text.
        tudiPage = View.inflate(this, R.layout.devote_list_page, null);
        tusunPage = View.inflate(this, R.layout.devote_list_page, null);
        tudiListView = tudiPage.findViewById(R.id.listview);
        tusunListView = tusunPage.findViewById(R.id.listview);
        TextView tudiNameTv = tusunPage.findViewById(R.id.tudi_name_tv);
        tudiNameTv.setText("徒孙");
        tudiListView.setAdapter(tudiListAdapter);
        tusunListView.setAdapter(tusunListAdapter);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        tudiTab = findViewById(R.id.tab_tudi_tv);
        notuSunVIew=findViewById(R.id.no_tu_sun);
        // Acts only when another page is showing; onPageSelected then restyles the tabs and calls
        // showNoTuSun with the new position.
        tudiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curTabIndex != 0) {
                    viewPager.setCurrentItem(0, true);
                    showNoTuSun(curTabIndex);
                }
            }
        });
        tusunTab = findViewById(R.id.tab_tusun_tv);
        tusunTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showNoTuSun runs even when page 1 is already showing, so each tap re-applies the
                // hint state.
                if (curTabIndex != 1) {
                    viewPager.setCurrentItem(1, true);
                }
                showNoTuSun(curTabIndex);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored first because a tusun response, run after a fetch, reads curTabIndex to
                // show or hide its hint.
                curTabIndex = position;
                // Refetches only when no successful tudi response has been stored; a failed or
                // non-success request leaves tudiBean null, so the next selection of this page
                // tries again.
                if (position == 0) {
                    if (tudiBean == null) {
                        showToast("正在获取徒弟信息...");
                        getDevoteList(TYPE_TUDI);
                    }
                    // The selected tab gets 0xffffb514 text and the select background, and the
                    // other tab is reset to 0xff1a1a1a with the unselect background.
                    tudiTab.setTextColor(0xffffb514);
                    tudiTab.setBackgroundResource(R.drawable.tudi_tab_select_left_bg);
                    tusunTab.setTextColor(0xff1a1a1a);
                    tusunTab.setBackgroundResource(R.drawable.tudi_tab_unselect_right_bg);
                } else if (position == 1) {
                    if (tusunBean == null) {
                        showToast("正在获取徒孙信息...");
                        getDevoteList(TYPE_TUSUN);
                    }
                    tudiTab.setTextColor(0xff1a1a1a);
                    tudiTab.setBackgroundResource(R.drawable.tudi_tab_unselect_left_bg);
                    tusunTab.setTextColor(0xffffb514);
                    tusunTab.setBackgroundResource(R.drawable.tudi_tab_select_right_bg);
                }
                // Runs after the styling on every selection, so swiping back to page 0 hides the
                // hint.
                showNoTuSun(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Built with the CommonPopupWindow builder from no_tudi_window_view. close_btn only dismisses
     * it; go_tv dismisses it and then opens ShoutuActivity.
     */
    private void showNotudiPopup() {
        View contentView = View.inflate(this, R.layout.no_tudi_window_view, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .create();
        contentView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.go_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ShoutuActivity.open(DevoteListActivity.this);
            }
        });
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Refreshes the page whose list arrived, whichever page is selected.
     */
    private void updateView(int index) {
        // Index 0 handles tudi and index 1 handles tusun; any other value changes nothing.
        DevoteListBean bean = null;
        if (index == 0) {
            bean = tudiBean;
            // Empty or missing tudi data shows the popup instead of header counts, every time it
            // arrives.
            if (bean == null || bean.getList() == null || bean.getList().size() == 0) {
                showNotudiPopup();
                return;
            } else {
                View infoLayout = tudiPage.findViewById(R.id.info_layout);
                TextView manCountTv = infoLayout.findViewById(R.id.man_count_tv);
                TextView moneyCount = infoLayout.findViewById(R.id.money_count);
                TextView jiucaiCount = infoLayout.findViewById(R.id.jiucai_count);
                tudiListAdapter.notifyDataSetChanged();
                manCountTv.setText(String.valueOf(bean.getMan_count()));
                moneyCount.setText(String.valueOf(bean.getMoney_count()));
                jiucaiCount.setText(String.valueOf(bean.getJiucai_count()));
            }
        } else if (index == 1) {
            bean = tusunBean;
            // For an empty tusun list, hasTusun is cleared and the hint follows the current tab.
            // If the tudi page is showing, the hint stays hidden until page 1 is selected, and the
            // tusun header counts and rows are not refreshed.
            if (bean == null || bean.getList() == null || bean.getList().size() == 0) {
                hasTusun = false;
                showNoTuSun(curTabIndex);
            } else {
                hasTusun=true;
                View infoLayout = tusunPage.findViewById(R.id.info_layout);
                TextView manCountTv = infoLayout.findViewById(R.id.man_count_tv);
                TextView moneyCount = infoLayout.findViewById(R.id.money_count);
                TextView jiucaiCount = infoLayout.findViewById(R.id.jiucai_count);
                // onNext has already replaced tusunBean, so the adapter's getCount reads the new
                // size.
                tusunListAdapter.notifyDataSetChanged();
                manCountTv.setText(String.valueOf(bean.getMan_count()));
                moneyCount.setText(String.valueOf(bean.getMoney_count()));
                jiucaiCount.setText(String.valueOf(bean.getJiucai_count()));
                if (hasTusun) {
                    notuSunVIew.setVisibility(View.GONE);
                }else{
                    notuSunVIew.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Requests one list on the io scheduler and handles the result on the main thread.
     */
    private void getDevoteList(final int type) {
        RequestFactory.getInstance().api().getDevoteList(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<DevoteListBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<DevoteListBean> response) {
                        if (response.isSuccess()) {
                            if (type == TYPE_TUDI) {
                                tudiBean = response.getData();
                            } else if (type == TYPE_TUSUN) {
                                tusunBean = response.getData();
                            }
                            // TYPE_TUDI (1) becomes index 0 and TYPE_TUSUN (2) becomes index 1.
                            updateView(type - 1);
                        } else {
                            // The stored bean is left unchanged, so a list that was never loaded
                            // is requested again on its next page selection.
                            showToast(response.getRm());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An Rx stream ends with either onError or onComplete, so both hide the
                        // progress dialog.
                        showToast("发生未知错误，请稍后重试");
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * 仅在徒孙页且没有徒孙时显示提示，其余情况隐藏
     */
    private void showNoTuSun(int index) {
        // Page 0 always hides the hint; on page 1, visibility follows hasTusun.
        if (index == 0) {
            notuSunVIew.setVisibility(View.GONE);
            return;
        }
        if (hasTusun) {
            notuSunVIew.setVisibility(View.GONE);
        }else{
            notuSunVIew.setVisibility(View.VISIBLE);
        }
    }
}

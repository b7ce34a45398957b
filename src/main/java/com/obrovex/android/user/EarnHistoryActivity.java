/*
 * Shows the user's earnings history on two swipeable pages: a cash list and a gold list. Each page
 * is a separate copy of one layout, with its own list, adapter, paging offset and request method,
 * and both are driven by the same selected date. A request sent with an empty offset replaces that
 * page's list. A request with a stored offset appends to it, and a response that reports more rows
 * enables load-more and saves the next offset. Confirming a date in the overlay picker turns on
 * month mode, clears both lists and offsets and reloads both pages, and each page then gets a
 * header with the date and total.
 */
package com.obrovex.android.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.DailyBean;
import com.obrovex.android.request.bean.EarnListBean;
import com.obrovex.android.utils.DPIUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/**
 * 收益明细
 */
public class EarnHistoryActivity extends BaseActivity {

    /**
     * Tab labels above the pager; only onPageSelected restyles them, so tapping a tab changes
     * nothing until the pager actually switches page.
     */
    private TextView tab1;
    private TextView tab2;
    /**
     * Mirrors the pager's selected page and is only written in onPageSelected; the tab click
     * handlers compare against it so they don't re-select the current page.
     */
    private int curTabIndex = 0;
    private ViewPager viewPager;
    private RefreshLayout moneyRefreshLayout;
    private RefreshLayout goldRefreshLayout;
    private ListView moneyListView;
    private ListView goldListView;
    private ImageView calBtn;
    private DatePicker datePicker;
    private View datePickerLayout;

    /**
     * Starts this screen from any context with no extras, since all state is built in onCreate.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, EarnHistoryActivity.class));
    }

    //收益明细-现金与头条点布局架构相同 简单起见，使用两个整体布局，各自维护一套业务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_his);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tab1 = findViewById(R.id.tab_1_tv);
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curTabIndex != 0) {
                    viewPager.setCurrentItem(0, true);
                }
            }
        });
        tab2 = findViewById(R.id.tab_2_tv);
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curTabIndex != 1) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        });
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(viewPagerAdapter);
        // This single-listener setter is the only place where the selected page is tracked and the
        // tab colours change; the two tabs swap a highlighted and a plain text colour and
        // background.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                curTabIndex = position;
                if (position == 0) {
                    tab1.setTextColor(0xffffb514);
                    tab1.setBackgroundResource(R.drawable.tudi_tab_select_left_bg);
                    tab2.setTextColor(0xff1a1a1a);
                    tab2.setBackgroundResource(R.drawable.tudi_tab_unselect_right_bg);
                } else if (position == 1) {
                    // Runs on every switch to the gold page while its list is null or empty,
                    // including before the first gold response has arrived.
                    if (goldList == null || goldList.size() == 0) {
                        //没有看头条数据
                        String info = showMonthRecord ? "您在该月无好看头条收益哦" : "您暂无好看头条哦";
                        Toast.makeText(EarnHistoryActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                    tab1.setTextColor(0xff1a1a1a);
                    tab1.setBackgroundResource(R.drawable.tudi_tab_unselect_left_bg);
                    tab2.setTextColor(0xffffb514);
                    tab2.setBackgroundResource(R.drawable.tudi_tab_select_right_bg);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both pages inflate the same layout, so each view below is looked up through its own page
        // root rather than the activity, which would find neither.
        moneyPage = View.inflate(this, R.layout.pager_daily, null);
        goldPage = View.inflate(this, R.layout.pager_daily, null);

        moneyRefreshLayout = moneyPage.findViewById(R.id.refresh_layout);
        // Pull-to-refresh stays off for good; load-more stays off until a response reports more
        // rows.
        moneyRefreshLayout.setEnableRefresh(false);
        moneyRefreshLayout.setEnableLoadmore(false);
        moneyRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Passes the current select fields, which are still 0 before a date is confirmed,
                // so paging continues the same query as the first load, starting from moneyOffset.
                getMoneyList(selectYear, selectMonth, selectDay);
            }
        });
        moneyListView = moneyPage.findViewById(R.id.listview);

        goldRefreshLayout = goldPage.findViewById(R.id.refresh_layout);
        goldRefreshLayout.setEnableRefresh(false);
        goldRefreshLayout.setEnableLoadmore(false);
        goldRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getGoldList(selectYear, selectMonth, selectDay);
            }
        });
        goldListView = goldPage.findViewById(R.id.listview);

        moneyListView.setAdapter(moneyAdapter);
        goldListView.setAdapter(goldAdapter);

        // The click handler reads datePickerLayout, which is only assigned further down; that
        // works because a click can only happen after onCreate has finished.
        calBtn = findViewById(R.id.select_month_iv);
        calBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出日历选择
                datePickerLayout.setVisibility(View.VISIBLE);
            }
        });

        datePickerLayout = findViewById(R.id.date_picker_layout);
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerLayout.setVisibility(View.GONE);
            }
        });
        // Tapping the dimmed area around the picker closes it.
        datePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerLayout.setVisibility(View.GONE);
            }
        });
        // The empty handler consumes taps inside the picker panel so they don't fall through to
        // the overlay's listener and close it.
        findViewById(R.id.date_picker_child_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerLayout.setVisibility(View.GONE);
                showToast("正在查询...");

                showMonthRecord = true;
                // The date is read from the picker as it shows. selectMonth is kept 1-based for
                // the request. For example, March gives getMonth 2 and selectMonth 3.
                selectYear = datePicker.getYear();
                selectMonth = datePicker.getMonth() + 1;
                selectDay = datePicker.getDayOfMonth();
                //请求月份明细
                //清空下原来的
                if (moneyList != null) {
                    moneyList.clear();
                    moneyListView.setSelection(0);//把滑动条回到顶部
                }
                moneyAdapter.notifyDataSetChanged();
                if (goldList != null) {
                    goldList.clear();
                    goldListView.setSelection(0);
                }
                goldAdapter.notifyDataSetChanged();

                // Clearing the offset makes the next response count as a first page, so it
                // replaces the list and rebuilds the header. The money and gold requests run at
                // the same time and each touches only its own state.
                moneyOffset = "";
                getMoneyList(selectYear, selectMonth, selectDay);
                goldOffset = "";
                getGoldList(selectYear, selectMonth, selectDay);
            }
        });
        datePicker = findViewById(R.id.date_picker);
        //设置分隔线颜色
        initDatePicker(datePicker);
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;

        // The month is turned back to 0-based for the picker, so it opens on today's date; no
        // change listener is set, and the date is read only when OK is pressed.
        datePicker.init(cal.get(Calendar.YEAR), month - 1, cal.get(Calendar.DAY_OF_MONTH), null);

        //默认不显示任何头布局
        moneyHeaderView = View.inflate(this, R.layout.earn_history_header, null);
        // Both headers are inflated once and reused, and a response adds one only in month mode.
        // Removing it before adding keeps a single copy after repeated queries.
        goldHeaderView = View.inflate(this, R.layout.earn_history_header, null);
        // The first load passes 0 for year, month and day. The select fields stay 0 until the
        // picker's date is confirmed.
        getMoneyList(0, 0, 0);
        // Both offsets are still empty here, so both first responses replace their lists.
        getGoldList(0, 0, 0);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Counts 0 while the list is null. getItem and getItemId return fixed values, so rows carry no
     * item data of their own. Once a header is added, ListView wraps this adapter and shifts
     * positions, so position still indexes goldList directly.
     */
    private BaseAdapter goldAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return goldList == null ? 0 : goldList.size();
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
            View view = convertView;
            if (view == null) {
                view = View.inflate(EarnHistoryActivity.this, R.layout.earn_item, null);
            }
            DailyBean bean = goldList.get(position);
            ((TextView) view.findViewById(R.id.title_tv)).setText(bean.getTitle());
            ((TextView) view.findViewById(R.id.date_tv)).setText(bean.getCreate_time());
            ((TextView) view.findViewById(R.id.amount_tv)).setText(bean.getAmount());
            return view;
        }
    };

    /**
     * A first-page response stores the response's own list object here, and later pages addAll
     * into that same object.
     */
    private List<DailyBean> goldList;
    private boolean noGoldShowed;
    /**
     * An empty string marks the next gold request as a first page.
     */
    private String goldOffset = "";

    //头条点收益记录
    private void getGoldList(int year, int month, int day) {
        // Unlike the money request, this shows no loading toast.
        RequestFactory.getInstance().api()
                .getDailyGoldList(goldOffset, year, month, day)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<EarnListBean<DailyBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<EarnListBean<DailyBean>> response) {
                        if (response.isSuccess()) {
                            // The choice between replace and append uses the offset at the time
                            // the response arrives, not the offset the request was sent with.
                            if (TextUtils.isEmpty(goldOffset)) {
                                goldList = response.getData().getList();
                                if (showMonthRecord) {
                                    goldListView.removeHeaderView(goldHeaderView);
                                    ((TextView) goldHeaderView.findViewById(R.id.date_tv)).setText(response.getData().getDate());
                                    ((TextView) goldHeaderView.findViewById(R.id.total_money_tv)).setText(response.getData().getTotal_income());
                                    ((TextView) goldHeaderView.findViewById(R.id.total_money_tv)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_jiucai, 0);
                                    ((TextView) goldHeaderView.findViewById(R.id.total_money_tv)).setCompoundDrawablePadding(DPIUtil.dip2px(2.0F));
                                    goldListView.addHeaderView(goldHeaderView);
                                }
                            } else {
                                // If the first page left the list null, rows from later pages are
                                // dropped instead of creating a new list.
                                if (goldList != null) {
                                    goldList.addAll(response.getData().getList());
                                }
                            }
                            goldAdapter.notifyDataSetChanged();

                            // The server's offset is stored only when more rows exist; otherwise
                            // the old offset stays and load-more is turned off.
                            if (response.getData().hasMore()) {
                                goldRefreshLayout.setEnableLoadmore(true);
                                goldOffset = response.getData().getOffset();
                            } else {
                                goldRefreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            // A failed response shows the server's message and leaves the list,
                            // the offset and load-more as they were.
                            Toast.makeText(EarnHistoryActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // finishLoadmore is called in both onError and onComplete, so the
                        // load-more footer stops whichever way the stream ends.
                        goldRefreshLayout.finishLoadmore();
                        Toast.makeText(EarnHistoryActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        goldRefreshLayout.finishLoadmore();
                    }
                });
    }

    /**
     * Set to true by the first confirmed date and never reset. It chooses the empty-result
     * messages and decides whether first pages get a header.
     */
    private boolean showMonthRecord = false;//是否显示月收益信息

    /**
     * Same row pattern as the gold adapter, plus a description, a source label and a badge. Each
     * optional view is shown or hidden explicitly because a recycled row keeps the visibility left
     * by its last row.
     */
    private BaseAdapter moneyAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return moneyList == null ? 0 : moneyList.size();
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
            View view = convertView;
            if (view == null) {
                view = View.inflate(EarnHistoryActivity.this, R.layout.earn_item, null);
            }
            DailyBean bean = moneyList.get(position);
            ((TextView) view.findViewById(R.id.title_tv)).setText(bean.getTitle());
            ((TextView) view.findViewById(R.id.date_tv)).setText(bean.getCreate_time());
            ((TextView) view.findViewById(R.id.amount_tv)).setText(bean.getAmount());
            TextView descTv = view.findViewById(R.id.description);
            // Only a null description hides the view, while the source label below is hidden when
            // its text is null or empty.
            if (bean.getDescription() != null) {
                descTv.setVisibility(View.VISIBLE);
                descTv.setText(bean.getDescription());
            } else {
                descTv.setVisibility(View.GONE);
            }
            TextView fromTv = view.findViewById(R.id.from_tv);
            ImageView gaojiIv = view.findViewById(R.id.gaoji_iv);
            if (TextUtils.isEmpty(bean.getFrom())) {
                fromTv.setVisibility(View.GONE);
            } else {
                fromTv.setVisibility(View.VISIBLE);
                fromTv.setText(bean.getFrom());
            }
            // The badge image is shown only for rows whose isAdvance is true.
            if (bean.isAdvance()) {
                gaojiIv.setVisibility(View.VISIBLE);
            } else {
                gaojiIv.setVisibility(View.GONE);
            }
            return view;
        }
    };

    //日收益记录
    private List<DailyBean> moneyList;
    /**
     * An empty string marks the next money request as a first page.
     */
    private String moneyOffset = "";

    private void getMoneyList(int year, int month, int day) {
        // This toast appears before every money request, load-more pages included.
        showToast("正在加载...");
        RequestFactory.getInstance().api()
                .getDailyMoneyList(moneyOffset, year, month, day)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<EarnListBean<DailyBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<EarnListBean<DailyBean>> response) {
                        if (response.isSuccess()) {
                            if (TextUtils.isEmpty(moneyOffset)) {
                                moneyList = response.getData().getList();
                                if (showMonthRecord) {
                                    moneyListView.removeHeaderView(moneyHeaderView);
                                    ((TextView) moneyHeaderView.findViewById(R.id.date_tv)).setText(response.getData().getDate());
                                    ((TextView) moneyHeaderView.findViewById(R.id.total_money_tv)).setText(response.getData().getTotal_income());
                                    moneyListView.addHeaderView(moneyHeaderView);
                                }
                            } else {
                                if (moneyList != null) {
                                    moneyList.addAll(response.getData().getList());
                                }
                            }
                            // Both branches refresh the list; the empty case also tells the user
                            // there is nothing to show, with the wording depending on month mode.
                            if (moneyList != null && moneyList.size() > 0) {
                                moneyAdapter.notifyDataSetChanged();
                            } else {
                                moneyAdapter.notifyDataSetChanged();
                                String info = showMonthRecord ? "您在该月暂无收益哦" : "您暂无现金收益哦";
                                Toast.makeText(EarnHistoryActivity.this, info, Toast.LENGTH_SHORT).show();
                            }

                            if (response.getData().hasMore()) {
                                moneyRefreshLayout.setEnableLoadmore(true);
                                moneyOffset = response.getData().getOffset();
                            } else {
                                moneyRefreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            Toast.makeText(EarnHistoryActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog from the base activity is hidden in both terminal
                        // callbacks.
                        hideProgressDialog();
                        moneyRefreshLayout.finishLoadmore();
                        Toast.makeText(EarnHistoryActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                        moneyRefreshLayout.finishLoadmore();
                    }
                });
    }

    /**
     * These hold the date confirmed in the picker, with a 1-based month, and stay 0 until the
     * user confirms one.
     */
    private int selectDay = 0;
    private int selectMonth = 0;
    private int selectYear = 0;

    /**
     * Serves a fixed pair of pages by reusing the two views built in onCreate; any position other
     * than 0 maps to the gold page.
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                view = moneyPage;
            } else {
                view = goldPage;
            }
            // The view is detached first if it is still attached, because adding a view that
            // already has a parent throws.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view;
            if (position == 0) {
                view = moneyPage;
            } else {
                view = goldPage;
            }
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
    };
    private View goldHeaderView;
    private View moneyHeaderView;

    private View goldPage;
    private View moneyPage;

    /**
     * Walks the picker's child layouts down to its NumberPicker columns and uses reflection to
     * replace each column's private selection-divider drawable with the mainRed colour. A
     * SecurityException from reflection is swallowed, so the picker simply keeps its default
     * divider.
     */
    private void initDatePicker(DatePicker dp) {
        try {
            LinearLayout llFirst = (LinearLayout) dp.getChildAt(0);
            LinearLayout llSecond = (LinearLayout) llFirst.getChildAt(0);

            for (int i = 0; i < llSecond.getChildCount(); i++) {
                if (llSecond.getChildAt(i) instanceof NumberPicker) {
                    NumberPicker picker = (NumberPicker) llSecond.getChildAt(i);
                    //获取numberpicker里的所以私有成员
                    Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                    for (Field pf : pickerFields) {
                        // After a successful set, break stops scanning that picker's fields; if
                        // setting fails, the error is printed and the scan continues with the next
                        // field.
                        if (pf.getName().equals("mSelectionDivider")) {//分割线
                            pf.setAccessible(true);
                            try {
                                pf.set(picker, new ColorDrawable(getResources().getColor(R.color.mainRed)));
                                break;
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (SecurityException e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the date overlay if it is on screen, and leaves the activity only when
        // the overlay is not shown.
        if (datePickerLayout.isShown()) {
            datePickerLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}

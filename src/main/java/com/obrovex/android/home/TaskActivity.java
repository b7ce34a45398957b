/*
 * Shows a two-tab paged list of tasks, normal and high-amount, with pull-to-refresh and paged
 * loading. It also has header shortcuts to the user's tasks and QR codes, which route to login
 * first when the user is not logged in. Each tab owns a refresh layout, list view, adapter,
 * backing list and offset cursor. getTaskList fetches a page for the tab that is current when it
 * is called, and the response updates only that tab's set. The second tab needs agency status:
 * selecting it runs checkAgency, which either loads its tasks or shows the request-agency button.
 * isLoadingMore, set by the load-more listener, tells the response handler whether to append to
 * the list or replace it.
 */
package com.obrovex.android.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.CheckAgencyBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.task.MyTaskActivity;
import com.obrovex.android.task.QrcodeListActivity;
import com.obrovex.android.task.RequestAgencyActivity;
import com.obrovex.android.task.SetTaskType;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.DPIUtil;
import com.obrovex.android.views.ViewPager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TaskActivity extends BaseActivity {

    private RefreshLayout refreshLayout1, refreshLayout3;
    private ListView listView1, listView3;
    /**
     * Shared by both tabs: set just before a load-more request and cleared by every response path,
     * so onNext appends instead of clearing.
     */
    private boolean isLoadingMore = false;

    public static void open(Context context) {
        context.startActivity(new Intent(context, TaskActivity.class));
    }
    /**
     * Adds the displayClose extra and FLAG_ACTIVITY_NEW_TASK, so a non-activity context can start
     * it. onCreate only tests that the extra is present, so this route shows the top bar.
     */
    public static void open(Context context, Boolean displayClose) {
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("displayClose", "true");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean displayClose;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads displayClose to decide whether the bar is shown.
        if (getIntent().hasExtra("displayClose")) {
            displayClose = true;
        }
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private ViewPager viewPager;
    /**
     * Both pages are single, long-lived view instances built in initView, so position 0 maps to
     * page1 and every other position maps to page3.
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = position == 0 ? page1 : page3;
            // The same view object is handed out again when the pager re-creates a page. Detaching
            // it first keeps addView from failing on a child that still has a parent.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = position == 0 ? page1 : page3;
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
    /**
     * Passed to viewPager.init as the tab labels. Its two entries match the adapter count of 2 and
     * the pages page1 and page3.
     */
    private String[] tabNames = new String[] {"普通", "高额"};
    private View page1, page3;
    private View requestAgencyTv;

    /**
     * Wires the header buttons, the pager, both pages' lists and refresh layouts, then starts the
     * first load. The pages must be inflated and their adapters set before getTaskList is called,
     * because the response writes into these views.
     */
    protected void initView() {
        setContentView(R.layout.fragment_task);
        findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Config._isLogin gates each entry point. Logged-out users go to login with
                // request code 101, which onActivityResult later uses to re-check agency.
                if (Config._isLogin) {
                    MyTaskActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(TaskActivity.this, 101);
                }
            }
        });
        findViewById(R.id.my_task_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config._isLogin)
                    MyTaskActivity.open(getContext());
                else
                    LoginActivity.openForResult(TaskActivity.this, 101);
            }
        });
        findViewById(R.id.my_qrcode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config._isLogin)
                    QrcodeListActivity.open(getContext(), null, false);
                else
                    LoginActivity.openForResult(TaskActivity.this, 101);
            }
        });
        viewPager = findViewById(R.id.viewPager);
        // tabNames are passed in before the adapter is set, so the labels exist for both pages.
        viewPager.init(tabNames, null, false);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curTabIndex = position;
                if (curTabIndex == 1) {
                    if (!isAgency) {
                        // The button is hidden while the check runs. checkAgency shows it again
                        // when the user is not an agent or not logged in.
                        requestAgencyTv.setVisibility(View.GONE);
                        checkAgency();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        page1 = View.inflate(getContext(), R.layout.pager_task, null);
        page3 = View.inflate(getContext(), R.layout.pager_task_high, null);
        refreshLayout1 = page1.findViewById(R.id.refresh_layout);
        refreshLayout3 = page3.findViewById(R.id.refresh_layout);
        refreshLayout1.setOnLoadmoreListener(onLoadmoreListener);
        refreshLayout3.setOnLoadmoreListener(onLoadmoreListener);
        refreshLayout1.setOnRefreshListener(onRefreshListener);
        refreshLayout3.setOnRefreshListener(onRefreshListener);
        // Load-more stays off until a response reports hasMore, so an empty or single-page list
        // never triggers a paged request.
        refreshLayout1.setEnableLoadmore(false);
        refreshLayout3.setEnableLoadmore(false);
        listView1 = page1.findViewById(R.id.listview);
        listView3 = page3.findViewById(R.id.listview);
        listView1.setOnItemClickListener(onItemClickListener);
        listView3.setOnItemClickListener(onItemClickListener);
        listView1.setAdapter(listAdapter1);
        listView3.setAdapter(listAdapter3);
        // The request-agency button lives inside the high-amount page, not the activity layout, so
        // it is looked up from page3.
        requestAgencyTv = page3.findViewById(R.id.request_agency_tv);
        requestAgencyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config._isLogin) {
                    RequestAgencyActivity.openForResult(TaskActivity.this, RequestAgencyActivity.REQUEST_CODE, false);
                } else {
                    LoginActivity.openForResult(TaskActivity.this, 101);
                }
            }
        });
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Set before the first getTaskList, which captures curTabIndex to choose the request type
        // and the list it fills.
        curTabIndex = 0;
        if (displayClose) {
            findViewById(R.id.bar).setVisibility(View.VISIBLE);
        }

        // Starts on the first tab, so the initial load fills list1. Tab 1 fills through
        // checkAgency.
        showToast("正在加载任务...");
        getTaskList("");
    }

    /**
     * Index of the visible pager page, 0 or 1. It picks which list a new request fills and which
     * cursor load-more sends.
     */
    private int curTabIndex;
    /**
     * Server-supplied paging cursors, one per tab, stored from each successful response. An empty
     * string asks for the first page.
     */
    private String offset1, offset3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 100 from the agency request screen ends here without re-checking agency or
        // reloading.
        if (requestCode == RequestAgencyActivity.REQUEST_CODE && resultCode == 100) {
            return;
        }
        // After login returns 101, agency is re-checked. On success that reloads whichever tab is
        // current, since getTaskList reads curTabIndex.
        if (requestCode == 101 && resultCode == 101) {
            checkAgency();
        }
    }

    /**
     * Cached result of the last agency check. Once true, later selections of tab 1 skip the check.
     */
    private boolean isAgency;

    /**
     * Queries agency status on the IO scheduler and handles the result on the main thread. If
     * logged out, it only shows the request-agency button without a network call.
     */
    private void checkAgency() {
        if (Config._isLogin) {
            showToast("正在查询代理资质...");
            RequestFactory.getInstance().api().checkAgency()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<CheckAgencyBean>>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<CheckAgencyBean> response) {
                            // Four outcomes follow: failure shows the server message from getRm,
                            // null data shows a generic error, an agent loads tasks and hides the
                            // button, and a non-agent gets a notice and sees the button.
                            if (response.isSuccess()) {
                                CheckAgencyBean checkAgencyBean = response.getData();
                                if (checkAgencyBean == null) {
                                    Toast.makeText(getContext(),
                                            "发生错误，请稍后再试", Toast.LENGTH_SHORT).show();
                                    hideProgressDialog();
                                } else {

                                    isAgency = checkAgencyBean.isAgency();
                                    if (checkAgencyBean.isAgency()) {
                                        hideProgressDialog();
                                        showToast("确认代理资质，正在加载任务...");
                                        requestAgencyTv.setVisibility(View.GONE);
                                        // Passing an empty offset loads the first page. onNext
                                        // then clears the current tab's list because isLoadingMore
                                        // is false.
                                        getTaskList("");
                                    } else {
                                        hideProgressDialog();
                                        Toast.makeText(getContext(),
                                                "您需要先申请成为代理，才能认领高级任务哦", Toast.LENGTH_SHORT).show();
                                        requestAgencyTv.setVisibility(View.VISIBLE);
                                    }
                                    return;
                                }
                            } else {
                                hideProgressDialog();
                                Toast.makeText(getContext(),
                                        response.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network error only closes the dialog. isAgency keeps its old
                            // value, so the next selection of tab 1 checks again.
                            hideProgressDialog();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            requestAgencyTv.setVisibility(View.VISIBLE);
        }
    }

    private void getTaskList(String offset) {
        // The tab is captured at call time. The response goes to the tab that asked, even if the
        // user has swiped since, and toasts are shown only if that tab is still visible.
        final int tabIndex = curTabIndex;
        // the high-amount tab is requested as type 2
        RequestFactory.getInstance().api()
                .getTaskList(tabIndex == 1 ? (tabIndex + 1) : tabIndex, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<TaskBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<TaskBean>> response) {
                        // The my-task and extend counts in the header are refreshed by every
                        // successful response, whichever tab made the request.
                        if (response.isSuccess()) {
                            ((TextView)findViewById(R.id.my_task_count)).setText(
                                    response.getData().getMyTaskCount()+"个");
                            ((TextView)findViewById(R.id.my_p_count)).setText(
                                    response.getData().getMyTaskExtendCount()+"个");
                            // tabIndex is only ever 0 or 1 because the pager has two pages. Each value
                            // selects its own list, adapter, cursor and refresh layout.
                            RefreshLayout refreshLayout =  refreshLayout1;
                            // This cursor is what the next load-more for this tab sends. For
                            // example, a returned offset "20" on tab 1 becomes offset3 and is
                            // passed back by onLoadmore.
                            String soffset = response.getData().getOffset();
                            List<TaskBean> list = null;
                            BaseAdapter baseAdapter = listAdapter1;
                            switch (tabIndex) {
                                case 0:
                                    offset1 = soffset;
                                    refreshLayout = refreshLayout1;
                                    list = list1;
                                    baseAdapter = listAdapter1;
                                    break;
                                case 1:
                                    refreshLayout = refreshLayout3;
                                    offset3 = soffset;
                                    list = list3;
                                    baseAdapter = listAdapter3;
                                    break;
                                default:
                                    break;
                            }
                            // A load-more appends and leaves pull-to-refresh alone. A refresh or
                            // first load replaces the list and ends the refresh animation.
                            if (isLoadingMore) {
                                list.addAll(response.getData().getList());
                                isLoadingMore = false;
                            } else {
                                list.clear();
                                list.addAll(response.getData().getList());
                                refreshLayout.finishRefresh();
                            }

                            // When more pages exist, load-more is enabled, covering the initial
                            // disabled state. Otherwise the layout shows its no-more-data state.
                            if (response.getData().hasMore()) {
                                refreshLayout.setEnableLoadmore(true);
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                            // The adapter reads the same list object that was just modified, so
                            // this notification is what shows the new rows.
                            baseAdapter.notifyDataSetChanged();
                        } else {
                            // A server-side failure still ends both the refresh and load-more
                            // animations of the requesting tab, so the user can retry.
                            isLoadingMore = false;
                            RefreshLayout refreshLayout = tabIndex == 0 ? refreshLayout1 : refreshLayout3;
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                            if (tabIndex != curTabIndex) {
                                return;
                            }
                            Toast.makeText(getContext(),
                                    response.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure here has no tab-specific data, so both layouts are released
                        // from their refresh and load states.
                        isLoadingMore = false;
                        refreshLayout1.finishRefresh();
                        refreshLayout1.finishLoadmore();
                        refreshLayout3.finishRefresh();
                        refreshLayout3.finishLoadmore();
                        if (tabIndex == curTabIndex) {
                            // The toast is guarded because the callback can arrive after the
                            // activity is no longer showing.
                            try {
                                Toast.makeText(getContext(), "加载任务失败，请稍候重试",
                                        Toast.LENGTH_SHORT).show();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Backing lists for tab 0 and tab 1. They are mutated in place by getTaskList and read by the
     * matching adapter.
     */
    private List<TaskBean> list1 = new ArrayList<>(), list3 = new ArrayList<>();
    private BaseAdapter listAdapter1 = new BaseAdapter() {

        @Override
        public int getCount() {
            return list1 == null ? 0 : list1.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are not served through getItem. Rows carry their TaskBean as the view tag,
            // which the click listener reads.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Convert views are reused, so every field below is overwritten for each row,
            // including resetting the promotion icon and the strike-through.
            TaskBean taskBean = list1.get(i);
            if (view == null) {
                view = View.inflate(getContext(), R.layout.task_item, null);
            }

            TextView dateTv = view.findViewById(R.id.date_tv);
            TextView remainTv = view.findViewById(R.id.remain_tv);
            TextView cashTv = view.findViewById(R.id.price_tv);
            ImageView gaoji = view.findViewById(R.id.gaoji_iv);
            ImageView taskTypeIv = view.findViewById(R.id.task_type_iv);
            TextView priceTv2 = view.findViewById(R.id.price_tv_2);
            TextView name = view.findViewById(R.id.name_tv);
            name.setText(taskBean.getTitle());
            String price = taskBean.getPrice();
            // In this mode the currency sign is stripped from the price and an icon is drawn to
            // the right of the amount instead.
            if (Config._specialVer) {
                price = price.replace("¥", "");
                cashTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_jiucai_green, 0);
                cashTv.setCompoundDrawablePadding(DPIUtil.dip2px(2.0F));
            }
            cashTv.setText(price);
            dateTv.setText("截止日期: " + taskBean.getEnddate());
            remainTv.setText("剩余数量: " + taskBean.getRemain());
            view.setTag(taskBean);

            // With a promotion, the original price moves to priceTv2 struck through and the main
            // price shows the promotion. For example, price "¥10" with promotion 8 shows "¥8" and
            // a struck "¥10".
            if (taskBean.getPromotionPrice() > 0) {
                gaoji.setImageResource(R.drawable.chuxiao);
                gaoji.setVisibility(View.VISIBLE);
                priceTv2.setText(price);
                cashTv.setText("¥" + taskBean.getPromotionPrice());
                priceTv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                gaoji.setVisibility(View.GONE);
                priceTv2.setText("");
                priceTv2.setPaintFlags(priceTv2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // A request status of NEW or REJECTED, matched ignoring case, replaces priceTv2's
            // text, including a struck promotion price, with a colored review label. Other values
            // leave it unchanged.
            if (taskBean.getReqeustStatus() != null) {
                if (taskBean.getReqeustStatus().equalsIgnoreCase("NEW")) {
                    priceTv2.setText("审核中");
                    priceTv2.setTextColor(Color.parseColor("#FF3DBD7D"));
                } else if (taskBean.getReqeustStatus().equalsIgnoreCase("REJECTED")) {
                    priceTv2.setText("审核无效");
                    priceTv2.setTextColor(Color.parseColor("#FFF56A00"));
                }
            }

            // SetTaskType sets the task-type icon from the task's type. Only tab 0 rows show it.
            new SetTaskType(taskBean.getTaskType(), taskTypeIv).invoke();
            return view;
        }
    };
    private BaseAdapter listAdapter3 = new BaseAdapter() {

        @Override
        public int getCount() {
            return list3 == null ? 0 : list3.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // High-amount rows show no promotion or task-type icon. priceTv2 is cleared first, so
            // a reused row only shows a review label when the status asks for one.
            TaskBean taskBean = list3.get(i);
            if (view == null) {
                view = View.inflate(getContext(), R.layout.task_item, null);
            }

            TextView dateTv = view.findViewById(R.id.date_tv);
            TextView remainTv = view.findViewById(R.id.remain_tv);
            TextView priceTv = view.findViewById(R.id.price_tv);

            TextView name = view.findViewById(R.id.name_tv);
            name.setText(taskBean.getTitle());
            String price = taskBean.getPrice();
            if (Config._specialVer) {
                price = price.replace("¥", "");
                priceTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_jiucai_green, 0);
                priceTv.setCompoundDrawablePadding(DPIUtil.dip2px(2.0F));
            }
            priceTv.setText(price);
            dateTv.setText("截止日期: " + taskBean.getEnddate());
            remainTv.setText("剩余数量: " + taskBean.getRemain());
            TextView priceTv2 = view.findViewById(R.id.price_tv_2);
            priceTv2.setText("");
            if (taskBean.getReqeustStatus() != null) {
                if (taskBean.getReqeustStatus().equalsIgnoreCase("NEW")) {
                    priceTv2.setText("审核中");
                    priceTv2.setTextColor(Color.parseColor("#FF3DBD7D"));
                } else if (taskBean.getReqeustStatus().equalsIgnoreCase("REJECTED")) {
                    priceTv2.setText("审核无效");
                    priceTv2.setTextColor(Color.parseColor("#FFF56A00"));
                }
            }
            view.setTag(taskBean);
            return view;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The TaskBean comes from the row's tag set in getView, because the adapters return
            // null from getItem.
            TaskBean item = (TaskBean) view.getTag();
            if (item != null) {
                // Opens the task detail screen in another package, which has the same simple name
                // as this class, by task id.
                com.obrovex.android.task.TaskActivity.open(getContext(), item.getId(), false);
            }
        }
    };

    private OnLoadmoreListener onLoadmoreListener = new OnLoadmoreListener() {
        @Override
        public void onLoadmore(RefreshLayout refreshLayout) {
            // The flag must be set before the request so onNext appends. The cursor chosen follows
            // curTabIndex, which matches the layout whose load-more was pulled, since only the
            // visible page can be pulled.
            isLoadingMore = true;
            getTaskList(curTabIndex == 0 ? offset1 : offset3);
        }
    };

    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // An empty offset restarts from the first page, and with isLoadingMore false, onNext
            // replaces the tab's list.
            getTaskList("");
        }
    };

    /**
     * Returns the activity itself so the anonymous listeners and adapters can inflate views and
     * show toasts.
     */
    private Context getContext() {
        return this;
    }
}

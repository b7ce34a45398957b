/*
 * Shows tasks on three pages of a ViewPager, one page per tab, and each page has its own list,
 * adapter, refresh layout and paging offset. Pull-to-refresh, load-more, page selection, onResume
 * and the first setup all end in getTaskList. getTaskList sends curTabIndex as the tab parameter
 * to RequestFactory and writes the response into that tab's list, offset and refresh layout on the
 * main thread. The third tab first goes through checkAgency, which loads the list only when the
 * logged-in user is confirmed as an agency, and otherwise shows the request-agency entry. Every
 * subscription is added to one CompositeDisposable, which onDestroyView clears.
 */
package com.obrovex.android.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.obrovex.android.base.BaseFragment;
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
import com.obrovex.android.task.TaskActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.DPIUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends BaseFragment {

    private View view;
    private ViewPager viewPager;
    //0, 1, 2, 分别对应tab栏中不同的tab
    private int curTabIndex;

    /**
     * Paging cursors that the server returned for tabs 0, 1 and 2. onLoadmoreListener sends the
     * current tab's cursor back, while a refresh sends the empty string to start from the first
     * page. Each stays null until its tab gets a successful response.
     */
    private String offset1, offset2, offset3;
    /**
     * Set only by onLoadmoreListener. Cleared by whichever getTaskList response or error arrives
     * next.
     */
    private boolean isLoadingMore = false;
    /**
     * Row data for tabs 0, 1 and 2. The adapters read these lists directly, and only getTaskList's
     * onNext changes them, so a change must be followed by notifyDataSetChanged on the matching
     * adapter.
     */
    private List<TaskBean> list1 = new ArrayList<>();
    private List<TaskBean> list2 = new ArrayList<>();
    private List<TaskBean> list3 = new ArrayList<>();

    private BaseAdapter listAdapter1, listAdapter2, listAdapter3;
    private RefreshLayout refreshLayout1, refreshLayout2, refreshLayout3;
    private View page1, page2, page3;
    private ListView listView1, listView2, listView3;
    private TextView requestAgencyTv;
    /**
     * Holds every request subscription. clear() disposes them but leaves the container usable, so
     * requests started after the view is rebuilt can still be added.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the visible tab each time the fragment resumes, for example on return from a
        // task or login screen. Tab 2 goes through the agency check with showFailTip false, so a
        // user who is not an agency gets no toast on this silent recheck.
        if (curTabIndex == 2) {
            checkAgency(false);
        } else {
            getTaskList("");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing pending requests stops their observers from receiving results that would touch
        // the page views after the view hierarchy is gone.
        disposables.clear();
    }


    @Override
    protected void initView(View view) {
        // Kept so that getTaskList's onNext can find my_task_count and my_p_count in this root
        // view.
        this.view = view;
        super.initView(view);
        // The three header entries use the same gate. A logged-in user goes to the target screen;
        // otherwise LoginActivity opens with request code 101, which onActivityResult handles.
        View rightView = view.findViewById(R.id.right_btn);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config._isLogin) {
                    MyTaskActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(TaskFragment.this, 101);
                }
            }
        });

        view.findViewById(R.id.my_task_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config._isLogin) {
                    MyTaskActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(TaskFragment.this, 101);
                }
            }
        });

        view.findViewById(R.id.my_qrcode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config._isLogin) {
                    QrcodeListActivity.open(getContext(), null, false);
                } else {
                    LoginActivity.openForResult(TaskFragment.this, 101);
                }
            }
        });

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(this.viewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Must be set before loading, because getTaskList reads curTabIndex to choose
                // which tab to request. For tab 2 the entry is hidden until checkAgency decides,
                // and true asks for a toast if the user is not an agency.
                curTabIndex = position;
                if (curTabIndex == 2) {
                    requestAgencyTv.setVisibility(View.GONE);
                    checkAgency(true);
                } else {
                    showToast("正在加载任务..");
                    getTaskList("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each page is inflated once and reused by viewPagerAdapter. Only page3 uses the layout
        // that holds request_agency_tv.
        page1 = View.inflate(getContext(), R.layout.pager_task, null);
        page2 = View.inflate(getContext(), R.layout.pager_task, null);
        page3 = View.inflate(getContext(), R.layout.pager_task_high, null);

        refreshLayout1 = page1.findViewById(R.id.refresh_layout);
        refreshLayout2 = page2.findViewById(R.id.refresh_layout);
        refreshLayout3 = page3.findViewById(R.id.refresh_layout);

        refreshLayout1.setOnLoadmoreListener(onLoadmoreListener);
        refreshLayout2.setOnLoadmoreListener(onLoadmoreListener);
        refreshLayout3.setOnLoadmoreListener(onLoadmoreListener);

        refreshLayout1.setOnRefreshListener(onRefreshListener);
        refreshLayout2.setOnRefreshListener(onRefreshListener);
        refreshLayout3.setOnRefreshListener(onRefreshListener);

        // Load-more stays off until a response reports hasMore, because there is no offset to send
        // before the first page arrives.
        refreshLayout1.setEnableLoadmore(false);
        refreshLayout2.setEnableLoadmore(false);
        refreshLayout3.setEnableLoadmore(false);

        listView1 = page1.findViewById(R.id.listview);
        listView2 = page2.findViewById(R.id.listview);
        listView3 = page3.findViewById(R.id.listview);

        // One listener serves all three lists. It reads the TaskBean from the row's tag, so every
        // getView must call setTag.
        listView1.setOnItemClickListener(onItemClickListener);
        listView2.setOnItemClickListener(onItemClickListener);
        listView3.setOnItemClickListener(onItemClickListener);

        // getItem returns null and getItemId returns 0, so the click listener cannot use them and
        // relies on each row's tag instead. getView fills title, price, end date and remaining
        // count from list1.
        listAdapter1 = new BaseAdapter() {
            @Override
            public int getCount() {
                return list1 == null ? 0 : list1.size();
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
            public View getView(final int i, View view, ViewGroup viewGroup) {
                TaskBean taskBean = list1.get(i);
                // Recycled rows are reused, so every field a row can change is written again on
                // each call.
                if (view == null) {
                    view = View.inflate(getContext(), R.layout.task_item, null);
                }

                TextView date_tv = view.findViewById(R.id.date_tv);
                TextView remain_tv = view.findViewById(R.id.remain_tv);
                TextView price_tv = view.findViewById(R.id.price_tv);
                ImageView gaoji_iv = view.findViewById(R.id.gaoji_iv);
                ImageView task_type_iv = view.findViewById(R.id.task_type_iv);
                TextView price_tv_2 = view.findViewById(R.id.price_tv_2);

                TextView name_tv = view.findViewById(R.id.name_tv);
                name_tv.setText(taskBean.getTitle());
                String price = taskBean.getPrice();
                // When Config._specialVer is set, every "¥" is removed from the price text and a
                // drawable is shown to the right of it. For example "¥5" is shown as "5" with the
                // icon after it.
                if (Config._specialVer) {
                    price = price.replace("¥", "");
                    price_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_jiucai_green, 0);
                    price_tv.setCompoundDrawablePadding(DPIUtil.dip2px(2));
                }

                price_tv.setText(price);
                date_tv.setText("截止日期: " + taskBean.getEnddate());
                remain_tv.setText("剩余数量: " + taskBean.getRemain());

                view.setTag(taskBean);

                // A positive promotion price shows the badge, moves the original price into
                // price_tv_2 with strike-through and puts "¥" plus the promotion in price_tv. For
                // example price "¥10" with promotion 8 shows "¥8" and a struck "¥10". setFlags
                // replaces all paint flags, while the else branch clears only the strike bit.
                if (taskBean.getPromotionPrice() > 0) {
                    gaoji_iv.setImageResource(R.drawable.chuxiao);
                    gaoji_iv.setVisibility(View.VISIBLE);
                    price_tv_2.setText(price);
                    price_tv.setText("¥" + taskBean.getPromotionPrice());
                    price_tv_2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    price_tv_2.setText("");
                    price_tv_2.setPaintFlags(price_tv_2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    gaoji_iv.setVisibility(View.GONE);
                }

                // A request status of "NEW" or "REJECTED", matched without regard to case,
                // replaces price_tv_2's text, including any struck-through price. Other statuses
                // leave it as set above. The text color is set only in these two branches.
                if (taskBean.getReqeustStatus() != null) {
                    if (taskBean.getReqeustStatus().equalsIgnoreCase("NEW")) {
                        price_tv_2.setText("审核中");
                        price_tv_2.setTextColor(Color.parseColor("#FF3DBD7D"));
                    } else if (taskBean.getReqeustStatus().equalsIgnoreCase("REJECTED")) {
                        price_tv_2.setText("审核无效");
                        price_tv_2.setTextColor(Color.parseColor("#FFF56A00"));
                    }
                }

                new SetTaskType(taskBean.getTaskType(), task_type_iv).invoke();
                return view;
            }
        };

        // Same row layout as tab 0, but with no request-status label. price_tv_2 is blanked first
        // and filled only for a promotion.
        listAdapter2 = new BaseAdapter() {
            @Override
            public int getCount() {
                return list2 == null ? 0 : list2.size();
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
            public View getView(final int i, View view, ViewGroup viewGroup) {
                TaskBean taskBean = list2.get(i);
                if (view == null) {
                    view = View.inflate(getContext(), R.layout.task_item, null);
                }

                TextView date_tv = view.findViewById(R.id.date_tv);
                TextView remain_tv = view.findViewById(R.id.remain_tv);
                TextView price_tv = view.findViewById(R.id.price_tv);
                ImageView gaoji_iv = view.findViewById(R.id.gaoji_iv);

                TextView name_tv = view.findViewById(R.id.name_tv);
                name_tv.setText(taskBean.getTitle());
                String price = taskBean.getPrice();
                if (Config._specialVer) {
                    price = price.replace("¥", "");
                    price_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_jiucai_green, 0);
                    price_tv.setCompoundDrawablePadding(DPIUtil.dip2px(2));
                }

                price_tv.setText(price);
                date_tv.setText("截止日期: " + taskBean.getEnddate());
                remain_tv.setText("剩余数量: " + taskBean.getRemain());

                view.setTag(taskBean);

                ImageView task_type_iv = view.findViewById(R.id.task_type_iv);

                TextView price_tv_2 = view.findViewById(R.id.price_tv_2);
                price_tv_2.setText("");

                if (taskBean.getPromotionPrice() > 0) {
                    gaoji_iv.setImageResource(R.drawable.chuxiao);
                    gaoji_iv.setVisibility(View.VISIBLE);
                    price_tv_2.setText(price);
                    price_tv.setText("¥" + taskBean.getPromotionPrice());
                    price_tv_2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    gaoji_iv.setVisibility(View.GONE);
                }
                new SetTaskType(taskBean.getTaskType(), task_type_iv).invoke();

                return view;
            }
        };

        // Tab 3 rows show no promotion badge or struck price. price_tv_2 is blanked and then used
        // only for the request-status label.
        listAdapter3 = new BaseAdapter() {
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
            public View getView(final int i, View view, ViewGroup viewGroup) {
                TaskBean taskBean = list3.get(i);
                if (view == null) {
                    view = View.inflate(getContext(), R.layout.task_item, null);
                }

                TextView date_tv = view.findViewById(R.id.date_tv);
                TextView remain_tv = view.findViewById(R.id.remain_tv);
                TextView price_tv = view.findViewById(R.id.price_tv);

                TextView name_tv = view.findViewById(R.id.name_tv);
                name_tv.setText(taskBean.getTitle());
                String price = taskBean.getPrice();
                if (Config._specialVer) {
                    price = price.replace("¥", "");
                    price_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_jiucai_green, 0);
                    price_tv.setCompoundDrawablePadding(DPIUtil.dip2px(2));
                }

                price_tv.setText(price);
                date_tv.setText("截止日期: " + taskBean.getEnddate());
                remain_tv.setText("剩余数量: " + taskBean.getRemain());

                TextView price_tv_2 = view.findViewById(R.id.price_tv_2);
                price_tv_2.setText("");

                if (taskBean.getReqeustStatus() != null) {
                    if (taskBean.getReqeustStatus().equalsIgnoreCase("NEW")) {
                        price_tv_2.setText("审核中");
                        price_tv_2.setTextColor(Color.parseColor("#FF3DBD7D"));
                    } else if (taskBean.getReqeustStatus().equalsIgnoreCase("REJECTED")) {
                        price_tv_2.setText("审核无效");
                        price_tv_2.setTextColor(Color.parseColor("#FFF56A00"));
                    }
                }

                view.setTag(taskBean);

                ImageView task_type_iv = view.findViewById(R.id.task_type_iv);
                new SetTaskType(taskBean.getTaskType(), task_type_iv).invoke();

                return view;
            }
        };

        listView1.setAdapter(listAdapter1);
        listView2.setAdapter(listAdapter2);
        listView3.setAdapter(listAdapter3);

        // The entry that asks to become an agency. checkAgency shows or hides it, and a tap opens
        // RequestAgencyActivity with its own request code when logged in.
        requestAgencyTv = page3.findViewById(R.id.request_agency_tv);
        requestAgencyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config._isLogin) {
                    RequestAgencyActivity.openForResult(TaskFragment.this, RequestAgencyActivity.REQUEST_CODE, false);
                } else {
                    LoginActivity.openForResult(TaskFragment.this, 101);
                }
            }
        });

        // The pager starts on page 0, so the first load is for tab 0 with an empty offset, which
        // means the first page.
        curTabIndex = 0;
        showToast("正在加载任务...");
        getTaskList("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login started with request code 101 that returns 101 re-runs the agency check with the
        // failure tip on. On success that reloads whichever tab is current.
        if (requestCode == RequestAgencyActivity.REQUEST_CODE && resultCode == 100) {
        } else if (requestCode == 101 && resultCode == 101) {
            checkAgency(true);
        }
    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The tag is the TaskBean that getView set on this row. Rows with no tag are ignored.
            TaskBean taskBean = (TaskBean) view.getTag();
            if (taskBean != null) {
                TaskActivity.open(getContext(), taskBean.getId(), false);
            }
        }
    };

    /**
     * When not logged in, no request is sent and the entry is simply shown. When logged in, the
     * result is handled on the main thread.
     */
    private void checkAgency(final boolean showFailTip) {
        if (Config._isLogin) {
            showToast("正在查询代理资质...");
            RequestFactory.getInstance().api().checkAgency().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<CheckAgencyBean>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(BaseResponse<CheckAgencyBean> response) {
                    if (response.isSuccess()) {
                        CheckAgencyBean checkAgencyBean = response.getData();
                        // A success flag with no data is treated as an error, and the entry's
                        // visibility is left unchanged.
                        if (checkAgencyBean == null) {
                            Toast.makeText(getContext(), "发生错误，请稍后再试", Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                            return;
                        }

                        // A confirmed agency hides the entry and loads the list. getTaskList uses
                        // curTabIndex as it is at this moment, not a fixed tab 2.
                        if (checkAgencyBean.isAgency()) {
                            hideProgressDialog();
                            showToast("确认代理资质，正在加载任务...");
                            requestAgencyTv.setVisibility(View.GONE);
                            getTaskList("");
                        } else {
                            hideProgressDialog();
                            if (showFailTip) {
                                Toast.makeText(getContext(), "您需要先申请成为代理，才能认领高级任务哦", Toast.LENGTH_SHORT).show();
                            }
                            requestAgencyTv.setVisibility(View.VISIBLE);
                            Log.d("xxxx", checkAgencyBean.getInAgencyreqeust() + "");
                            // Only a value of 1 changes the label to a progress link. Any other
                            // value leaves the text as it was.
                            if (checkAgencyBean.getInAgencyreqeust() == 1) {
                                requestAgencyTv.setText("查看申请进度");
                            }
                        }
                    } else {
                        hideProgressDialog();
                        Toast.makeText(getContext(), response.getRm(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A network failure only closes the dialog. There is no toast, and the entry
                    // keeps its current visibility.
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

    private void getTaskList(final String requestOffset) {
        // The tab is captured when the request starts, so a response that arrives after the user
        // swipes still goes into the tab that was asked for. curTabIndex is then used only to
        // decide whether to show an error toast.
        final int tabIndex = curTabIndex;
        RequestFactory.getInstance().api().getTaskList(tabIndex, requestOffset).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<ListBean<TaskBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseResponse<ListBean<TaskBean>> response) {
                if (response.isSuccess()) {

                    // The header counts are refreshed from every successful response, whatever the
                    // tab.
                    TextView my_task_count = view.findViewById(R.id.my_task_count);
                    my_task_count.setText(response.getData().getMyTaskCount() + "个");
                    TextView my_p_count = view.findViewById(R.id.my_p_count);
                    my_p_count.setText(response.getData().getMyTaskExtendCount() + "个");


                    // Starts with tab 0's objects, then the switch picks the requested tab. The
                    // pager has three pages, so tabIndex is 0, 1 or 2 and result is never left
                    // null.
                    RefreshLayout refreshLayout = refreshLayout1;
                    String offset = response.getData().getOffset();
                    BaseAdapter baseAdapter = listAdapter1;
                    List<TaskBean> result = null;

                    switch (tabIndex) {
                        case 0:
                            offset1 = offset;
                            refreshLayout = refreshLayout1;
                            result = list1;
                            baseAdapter = listAdapter1;
                            break;
                        case 1:
                            refreshLayout = refreshLayout2;
                            offset2 = offset;
                            result = list2;
                            baseAdapter = listAdapter2;
                            break;
                        case 2:
                            refreshLayout = refreshLayout3;
                            offset3 = offset;
                            result = list3;
                            baseAdapter = listAdapter3;
                            break;
                    }

                    // isLoadingMore is shared by all tabs and is cleared by the next response or
                    // error. Until then, the next successful response on any tab is appended
                    // rather than replacing the list.
                    if (isLoadingMore) {
                        result.addAll(response.getData().getList());
                        isLoadingMore = false;
                    } else {
                        // A normal load replaces the tab's rows and stops any pull-to-refresh
                        // animation.
                        result.clear();
                        result.addAll(response.getData().getList());
                        refreshLayout.finishRefresh();
                    }

                    // The first response with hasMore turns load-more on, and it stays on. Without
                    // more data the layout shows its no-more-data state instead of an active
                    // spinner.
                    if (response.getData().hasMore()) {
                        refreshLayout.setEnableLoadmore(true);
                        refreshLayout.finishLoadmore();
                    } else {
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    }
                    baseAdapter.notifyDataSetChanged();
                } else {
                    isLoadingMore = false;
                    // Picks the layout of the requested tab. Any index other than 0 or 1 maps to
                    // tab 3.
                    RefreshLayout refreshLayout = tabIndex == 0 ? refreshLayout1 : (tabIndex == 1 ? refreshLayout2 : refreshLayout3);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    if (tabIndex == curTabIndex) {
                        Toast.makeText(getContext(), response.getRm(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                isLoadingMore = false;
                // A network error stops the spinners on all three tabs, not just the requested
                // one. isLoadingMore is shared, so the next response on any tab will replace its
                // list.
                refreshLayout1.finishRefresh();
                refreshLayout1.finishLoadmore();
                refreshLayout2.finishRefresh();
                refreshLayout2.finishLoadmore();
                refreshLayout3.finishRefresh();
                refreshLayout3.finishLoadmore();
                if (tabIndex == curTabIndex) {
                    // The toast is wrapped so that a failure while showing it still lets
                    // hideProgressDialog run below.
                    try {
                        Toast.makeText(getContext(), "加载任务失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onComplete() {
                // On success the dialog closes here, after onNext has already updated the list.
                hideProgressDialog();
            }
        });
    }

    private OnLoadmoreListener onLoadmoreListener = new OnLoadmoreListener() {
        @Override
        public void onLoadmore(RefreshLayout refreshlayout) {
            // The flag is set before the request so that onNext appends instead of replacing. For
            // example, on tab 1 with offset2 "20" this calls getTaskList("20").
            isLoadingMore = true;
            getTaskList(curTabIndex == 0 ? offset1 : (curTabIndex == 1 ? offset2 : offset3));
        }
    };

    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            // An empty offset asks for the first page. isLoadingMore is not changed, so the list
            // is replaced unless a load-more is still pending.
            getTaskList("");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task;
    }

    /**
     * Tab labels in page order, matching curTabIndex values 0, 1 and 2.
     */
    private String tabNames[] = {"初级", "中级", "高级(专属)"};
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // A fixed count of three keeps positions at 0 to 2, matching the three lists, offsets
            // and layouts.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page View itself as the key, so matching by identity is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                view = page1;
            } else if (position == 1) {
                view = page2;
            } else {
                view = page3;
            }
            // The same View objects are reused across calls. A View can have only one parent, so
            // any copy already in the container is removed before it is added again.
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
                view = page1;
            } else if (position == 1) {
                view = page2;
            } else {
                view = page3;
            }
            // The page is only detached, never discarded, so its list and scroll state remain
            // available when instantiateItem adds it back.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
        }
    };
}

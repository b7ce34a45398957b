/*
 * Lists promotion QR codes for an optional task id, with cursor-based paging. onCreate reads
 * taskid, wires the views and runs the first getList. Each response either replaces list for the
 * first page or appends to it for load-more, then stores the returned offset for the next call.
 * loadindgMore and offset are the paging state shared between the load-more listener and the
 * response handler, and the adapter reads list directly. Tapping a row opens the owner's detail
 * screen for that code.
 */
package com.obrovex.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.QrcodeItemBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 推广任务列表
 */

public class QrcodeListActivity extends BaseActivity {

    /**
     * A null taskId adds no extra, so getStringExtra later yields null and the list request is
     * sent with a null task id.
     */
    public static void open(Context context, String taskId, boolean isAddFlag) {
        Intent intent = new Intent(context, QrcodeListActivity.class);
        if (taskId != null) {
            intent.putExtra("taskid", taskId);
        }
        if (isAddFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private String taskId;
    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Null until the first success, then replaced by the first page and extended by later pages.
     */
    private List<QrcodeItemBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodelist);
        initData();
        initView();
        getList();
    }

    private void initData() {
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra("taskid");
        }
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh stays off; load-more is switched on only after a response reports
        // hasMore.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Tells the response handler to append the page rather than replace the list.
                loadindgMore = true;
                getList();
            }
        });
        listView = findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QrcodeListActivity.this.finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes list directly, since the adapter draws row i from
                // list.get(i).
                QrcodeItemBean itemBean = list.get(i);
                if (itemBean != null) {
                    MyQrcodeDetailActivity.open(QrcodeListActivity.this, itemBean.getId(), false);
                }
            }
        });
    }

    /**
     * getItem and getItemId return fixed values, so callers such as the click listener go to list
     * by position.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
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
            // Recycled rows are reused; every text field and the icon are set again below, so
            // nothing from the previous row stays.
            if (view == null) {
                view = View.inflate(QrcodeListActivity.this, R.layout.qrcode_item, null);
            }
            QrcodeItemBean bean = list.get(i);
            TextView nameTv = view.findViewById(R.id.name_tv);
            TextView dateTv = view.findViewById(R.id.date_tv);
            TextView priceTv = view.findViewById(R.id.price_tv);
            TextView tip1Tv = view.findViewById(R.id.create_date_tv2);
            TextView tip2Tv = view.findViewById(R.id.num_tv);
            // For example, counts of 5 taken, 3 completed and 2 remaining display as "认领数/完成数/剩余数:
            // 5/3/2".
            tip2Tv.setText("认领数/完成数/剩余数: " + bean.getTakenCount() + "/" + bean.getCompletedCount() + "/" + bean.getRemainingTasks());
            tip1Tv.setText("推广时间: " + bean.getCreatedOn());
            nameTv.setText(bean.getQrcodeName());
            // A null end date shows "永久" instead of a date.
            if (bean.getTaskEndDate() == null) {
                dateTv.setText("永久");
            } else {
                dateTv.setText(bean.getTaskEndDate());
            }
            priceTv.setText(bean.getQrcodePrice());
            new SetTaskType(bean.getTaskType(), (ImageView) view.findViewById(R.id.task_type_iv3)).invoke();

            return view;
        }
    };

    /**
     * Stays true from a load-more trigger until a successful response appends its page. offset
     * starts empty for the first page and then holds the server's cursor.
     */
    private boolean loadindgMore = false;
    private String offset = "";

    private void getList() {
        RequestFactory.getInstance().api()
                .getQrcodeList(taskId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<BaseResponse<ListBean<QrcodeItemBean>>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }

                            @Override
                            public void onNext(BaseResponse<ListBean<QrcodeItemBean>> baseResponse) {
                                if (baseResponse.isSuccess()) {
                                    // On the append path, if list is still null, the page's items
                                    // are dropped.
                                    if (loadindgMore) {
                                        if (list != null) {
                                            list.addAll(baseResponse.getData().getList());
                                        }
                                        loadindgMore = false;
                                    } else {
                                        refreshLayout.finishRefresh();
                                        list = baseResponse.getData().getList();
                                    }
                                    // hasMore alone decides whether the user can request another
                                    // page.
                                    if (baseResponse.getData().hasMore()) {
                                        refreshLayout.setEnableLoadmore(true);
                                    } else {
                                        refreshLayout.setEnableLoadmore(false);
                                    }
                                    // An empty result shows a toast, but the list view is still
                                    // made visible.
                                    if (list == null || list.size() == 0) {
                                        Toast.makeText(QrcodeListActivity.this, "暂无推广任务", Toast.LENGTH_SHORT).show();
                                    }
                                    listView.setVisibility(View.VISIBLE);
                                    listAdapter.notifyDataSetChanged();
                                    // Saved after each success so that the next getList continues
                                    // from it; a failed response leaves offset unchanged, so the
                                    // next load-more asks for the same page again.
                                    offset = baseResponse.getData().getOffset();
                                } else {
                                    Toast.makeText(QrcodeListActivity.this, baseResponse.getRm(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // Both error and completion end the load-more spinner; an error
                                // shows the user nothing.
                                refreshLayout.finishLoadmore();
                            }

                            @Override
                            public void onComplete() {
                                refreshLayout.finishLoadmore();
                            }
                        }
                );
    }

    /**
     * Only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

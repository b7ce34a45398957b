/*
 * Shows the user's withdrawal records in a list loaded once from the withdraw-list API when the
 * activity is created. Each successful response replaces the shared `list` field, which the
 * anonymous adapter reads for both its row count and its rows, and `notifyDataSetChanged` then
 * redraws. Tapping a row's fail-reason text puts that record's message into the `showLayout`
 * overlay and shows it. The close button or the back key hides the overlay again before back can
 * finish the activity. Pull-to-refresh is off, and load-more stays on until the server reports no
 * more data.
 */
package com.obrovex.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.WithdrawRecordBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WithdrawRecordActivity extends BaseActivity {
    public static void open(Context context) {
        Intent intent = new Intent(context, WithdrawRecordActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context, such
        // as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private ListView listView;
    private RefreshLayout refreshLayout;

    /**
     * Null until the first successful response arrives. Each response replaces the whole list
     * rather than appending to it, and the adapter treats null as zero rows.
     */
    private List<WithdrawRecordBean> list;
    /**
     * Reads `list` directly, so any code that replaces `list` must call `notifyDataSetChanged` for
     * the ListView to pick up the change.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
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
            // Rows are recycled. Every view state below (listener, icon, fail-reason visibility,
            // texts, divider) is set on each bind, so a reused row never keeps the previous
            // record's state.
            if (convertView == null) {
                convertView = View.inflate(WithdrawRecordActivity.this, R.layout.withdraw_record_item, null);
            }
            final WithdrawRecordBean withdrawRecordBean = list.get(position);
            TextView failReasonTv = convertView.findViewById(R.id.fail_reason_tv);
            // A new listener is set on each bind so the click uses this position's record, not the
            // one the recycled row showed before.
            failReasonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // `showLayout` is assigned in initView, which onCreate runs before any data is
                    // loaded, so it is already set when rows exist.
                    TextView contentTv = showLayout.findViewById(R.id.show_content_tv);
                    contentTv.setText(withdrawRecordBean.getMsg());
                    showLayout.setVisibility(View.VISIBLE);
                }
            });
            TextView statusTv = convertView.findViewById(R.id.status_tv);
            String status = withdrawRecordBean.getStatus();
            statusTv.setText(withdrawRecordBean.getStatusDesc());
            // getStatus must be non-null here. Each status sets both the icon and the fail-reason
            // visibility; any other than the known ones shows neither.
            if (status.equals("NEW")) {
                //处理中
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.processing_hint, 0, 0, 0);
                failReasonTv.setVisibility(View.GONE);

            } else if (status.equals("DONE") || status.equals("APPROVED")) {
                //已成功
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.done_hint, 0, 0, 0);
                failReasonTv.setVisibility(View.GONE);
            } else if (status.equals("REJECTED")) {
                //失败
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fail_hint, 0, 0, 0);
                failReasonTv.setVisibility(View.VISIBLE);
            } else {
                statusTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                failReasonTv.setVisibility(View.GONE);
            }
            TextView amountTv = convertView.findViewById(R.id.amount_tv);
            TextView requestDateTv = convertView.findViewById(R.id.request_date_tv);

            // String.valueOf turns the amount into text whatever type getAmount returns.
            amountTv.setText("提现金额： ¥" + String.valueOf(withdrawRecordBean.getAmount()));
            requestDateTv.setText("申请时间： " + withdrawRecordBean.getCreated_at());

            View topDivider = convertView.findViewById(R.id.top_divider);
            // Only the first row shows the top divider. Both branches are needed because recycled
            // rows may have had it visible.
            topDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    };
    private View showLayout;
    /**
     * onNext checks this flag to choose between clearing it and finishing the refresh indicator.
     */
    private boolean loadindgMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up views, and initView must run before
        // getList because the response handler uses `refreshLayout` and `listView`.
        setContentView(R.layout.activity_withdrawrecord);
        initView();
        getList();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        // Load-more is allowed even when the rows don't fill the screen. Pull-to-refresh is turned
        // off.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(false);
        listView = findViewById(R.id.listview);
        listView.setAdapter(listAdapter);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showLayout = findViewById(R.id.show_layout);
        findViewById(R.id.show_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout.setVisibility(View.GONE);
            }
        });
    }

    private void getList() {
        // The request runs on the io scheduler and its result comes back on the main thread, so
        // onNext can touch views directly.
        RequestFactory.getInstance().api().getWithdrawList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<WithdrawRecordBean>>>() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                    }

                    @Override
                    public void onNext(final BaseResponse<ListBean<WithdrawRecordBean>> listBeanBaseResponse) {
                        // On a non-success response, only a toast with the server message getRm is
                        // shown. The list and the refresh state are left as they are.
                        if (listBeanBaseResponse.isSuccess()) {
                            if (loadindgMore == true) {
                                loadindgMore = false;
                            } else {
                                refreshLayout.finishRefresh();
                            }

                            // Once the server reports no more pages, load-more is switched off for
                            // the rest of this screen's life.
                            if (!listBeanBaseResponse.getData().hasMore()) {
                                refreshLayout.setEnableLoadmore(false);
                            }

                            list = listBeanBaseResponse.getData().getList();

                            // A null or empty list still goes through the steps below, so the
                            // ListView shows zero rows along with the toast.
                            if (list == null || list.size() == 0) {
                                Toast.makeText(WithdrawRecordActivity.this, "您暂无提现记录哦", Toast.LENGTH_SHORT).show();
                            }

                            listView.setVisibility(View.VISIBLE);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(WithdrawRecordActivity.this, listBeanBaseResponse.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both indicators are stopped because either one may be running. The
                        // displayed list stays unchanged.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back closes the fail-reason overlay first, and only leaves the screen when the overlay
        // is hidden.
        if (showLayout.getVisibility() == View.VISIBLE) {
            showLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}

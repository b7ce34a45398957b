/*
 * Shows a paged list of messages from the server with pull-to-refresh and load-more. A refresh
 * requests offset "0" and replaces the list. A load-more sets loadindgMore and requests the stored
 * offset, and its response is appended. Each successful response stores the server's next offset
 * and hasMore flag, which decide whether load-more stays enabled. Tapping an item opens its link
 * if present, marks it read and lowers the shared unread count in Config.
 */
package com.obrovex.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.MsgBean;
import com.obrovex.android.utils.UrlJumpUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MsgActivity extends BaseActivity {

    /**
     * Copied from each successful response; while true, load-more stays enabled.
     */
    private boolean hasMore = false;

    public static void open(Context context) {
        Intent intent = new Intent(context, MsgActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        initView();
    }

    private ListView listView;
    private List<MsgBean> msgList;
    private RefreshLayout refreshLayout;

    private void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        // Lets load-more fire even when a short first page does not fill the screen.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts at "0", and because loadindgMore is false here, the
                // response replaces the whole list.
                getMsgList("0");
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Must be set before the request so that onNext appends the page instead of
                // replacing the list.
                loadindgMore = true;
                getMsgList(offset);
            }
        });

        // Load-more stays off until a response reports that more pages exist.
        refreshLayout.setEnableLoadmore(false);

        listView = findViewById(R.id.listview);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes msgList directly, the same list the adapter counts, not
                // getItem.
                MsgBean msg = msgList.get(position);
                if(!TextUtils.isEmpty(msg.getLink())){
                    UrlJumpUtil.openUrl(MsgActivity.this, msg.getLink());
                }
                // Only an unread message lowers the count, so tapping the same item twice lowers
                // it once.
                if(!msg.isread()){
                    msg.setIsread("1");
                    Config._unreadCount --;
                }
                // Hides the dot on the tapped row at once without rebuilding the list.
                view.findViewById(R.id.new_msg_iv).setVisibility(View.INVISIBLE);
            }
        });

        // Triggers the refresh listener, so the first page loads when the screen opens.
        refreshLayout.autoRefresh();



        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private boolean loadindgMore = false;
    /**
     * Cursor for the next page as returned by the server; it starts at "0".
     */
    private String offset="0";

    /**
     * The parameter shadows the offset field. The request runs on the IO scheduler, and results
     * are delivered on the main thread so views can be touched.
     */
    private void getMsgList(String offset){

        RequestFactory.getInstance().api().getMsgList(offset).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<ListBean<MsgBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<ListBean<MsgBean>> response) {
                if (response.isSuccess()) {

                    // Stored before the append or replace choice. For example, a refresh answered
                    // with offset "20" makes the next load-more request "20".
                    MsgActivity.this.offset = response.getData().getOffset();
                    MsgActivity.this.hasMore = response.getData().hasMore();
                    if(loadindgMore){
                        // If no list exists yet, the page is dropped, though the offset and
                        // hasMore have already advanced.
                        if(msgList != null) {
                            msgList.addAll(response.getData().getList());
                        }
                        loadindgMore = false;
                    }else{
                        msgList = response.getData().getList();
                        refreshLayout.finishRefresh();
                    }

                    if(hasMore){
                        refreshLayout.setEnableLoadmore(true);

                    }else{
                        // With no further pages, load-more is disabled and the footer is marked as
                        // having no more data.
                        refreshLayout.setEnableLoadmore(false);
                        refreshLayout.finishLoadmoreWithNoMoreData();
                        refreshLayout.setEnableLoadmore(false);
                    }

                    listView.setVisibility(View.VISIBLE);

                    listAdapter.notifyDataSetChanged();
                } else {
                    // Clears the flag so that a later refresh is not treated as an append; the
                    // indicators are finished in onComplete.
                    loadindgMore = false;
                    Toast.makeText(MsgActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadindgMore = false;
                Toast.makeText(MsgActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                // Both indicators are finished because this handler cannot tell which gesture
                // started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onComplete() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can run before the first response
            // arrives.
            return msgList == null ? 0 : msgList.size();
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
            MsgBean msg = msgList.get(position);
            // Reuses a recycled row when one is passed in; otherwise a new row is inflated.
            if (convertView == null) {
                convertView = View.inflate(MsgActivity.this, R.layout.msg_item, null);
            }
            TextView titleTv = convertView.findViewById(R.id.title_tv);
            TextView contentTv = convertView.findViewById(R.id.content_tv);
            ImageView newMsgIv = convertView.findViewById(R.id.new_msg_iv);
            ImageView typeIv = convertView.findViewById(R.id.type_iv);

            String type  = msg.getType();
            // Defaults are set on every bind so a reused row never keeps values from an earlier
            // message; the "noti" branch applies the same values.
            titleTv.setText("系统通知");
            typeIv.setImageResource(R.drawable.icon_msg_noti);
            if(type.equals("noti")){
                titleTv.setText("系统通知");
                typeIv.setImageResource(R.drawable.icon_msg_noti);
            }

            contentTv.setText(msg.getContent());

            // INVISIBLE rather than GONE keeps the row layout the same whether or not the message
            // is read.
            newMsgIv.setVisibility(msg.isread() ? View.INVISIBLE : View.VISIBLE);

            return convertView;
        }
    };
}

/*
 * Shows a paged list of comments for one article, lets the user open a comment's detail, and lets
 * them delete their own comments. The static open methods pass the article id as an intent extra,
 * and onCreate reads it, builds the views, then asks for the first page. Each successful page is
 * appended to commentList, and the server's offset is saved for the next request. Load more is
 * switched on or off from the response, and the adapter draws rows from commentList and
 * commentCount. Deleting keeps the chosen comment in tobeDeletedCB, asks for confirmation, calls
 * the server, then removes it from the list.
 */
package com.obrovex.android.article;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.CommentBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.utils.GlideUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CommentListActivity extends BaseActivity {

    /**
     * Opens the list for one article in the caller's task, with the favourite flag false.
     */
    public static void open(Context context, int id) {
        open(context, id, false, false);
    }

    /**
     * The id goes under "arid" and the flag under "isfav". Set newTask when the context is not an
     * activity, because Android then needs FLAG_ACTIVITY_NEW_TASK to start one.
     */
    public static void open(Context context, int id, boolean isFav, boolean newTask) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("arid", id);
        intent.putExtra("isfav", isFav);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Read from the "arid" extra in initData, and stays 0 when the intent has no such extra.
     */
    private int articleId;
    private RefreshLayout refreshLayout;
    private ListView listView;

    private View headerView;

    /**
     * The row's tag is the CommentBean that getView set, so tapping a row opens
     * ArticleCommentActivity for that comment's id.
     */
    private OnClickListener commentClickLisenter = new OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentBean cb = (CommentBean) v.getTag();
            if (cb != null) {
                ArticleCommentActivity.open(CommentListActivity.this, cb.getId());
            }
        }
    };

    /**
     * The adapter's row count, reset to commentList.size() after every load and delete. It starts
     * at 0, so no row is drawn while commentList is still null.
     */
    private int commentCount = 0;
    /**
     * Stays 0 unless a user is logged in, and is compared with each comment's author id to decide
     * whether its delete button shows.
     */
    private int myUid;
    /**
     * The bean is kept in tobeDeletedCB so the dialog's confirm callback and the later delete
     * response can still reach it after this click returns.
     */
    private OnClickListener commentDeleteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentBean cb = (CommentBean) v.getTag();
            if (cb != null) {
                tobeDeletedCB = cb;
                new AlertDialog.Builder(CommentListActivity.this)
                .setTitle("删除提示")
                .setMessage("您确定要删除自己的这条评论吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is hidden again in deleteComment's onComplete or
                        // onError.
                        showProgressDialog("正在删除...");
                        deleteComment(tobeDeletedCB.getId());
                    }})
                .create().show();
            }
        }
    };

    /**
     * Null until the first non-null page arrives. That first list is adopted as it is, and later
     * pages are added to its end.
     */
    List<CommentBean> commentList = null;

    private CommentBean tobeDeletedCB;
    /**
     * Paging cursor from the server: null for the first request, then replaced by each successful
     * response.
     */
    private String offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // initData must set articleId before the request uses it, and initView must set
        // refreshLayout before the response callbacks touch it.
        initData();
        initView();
        getCommentList();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void initData() {
        Intent intent = getIntent();
        if(intent != null){
            articleId = intent.getIntExtra("arid", 0);
        }

        // Both checks are needed, because the login flag alone does not ensure user info has been
        // stored.
        if (Config._isLogin && Config._userInfo != null) {
            myUid = Config._userInfo.getId();
        }
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off and load more stays off until a response reports more data, so
        // load more is the only way another page is fetched.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Fetches the next page, using the offset saved from the previous response.
                getCommentList();
            }
        });

        listView = findViewById(R.id.listview);


        listView.setAdapter(listAdapter);

        findViewById(R.id.left_btn).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs the request on the io scheduler and handles the result on the main thread, so the views
     * can be changed in the callbacks.
     */
    private void getCommentList() {
        RequestFactory.getInstance().api().getArticleCommentList(articleId, offset)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseResponse<ListBean<CommentBean>>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<ListBean<CommentBean>> baseResponse) {

                if (baseResponse.isSuccess()) {
                    List<CommentBean> list = baseResponse.getData().getList();
                    // Turns load more on only while the server says another page exists, which
                    // stops the last page from being asked for again.
                    if (baseResponse.getData().hasMore()) {
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        refreshLayout.setEnableLoadmore(false);
                    }

                    offset = baseResponse.getData().getOffset();

                    // A null list leaves the rows as they are. With 20 rows loaded and a page of
                    // 10 arriving, commentCount becomes 30.
                    if (list != null) {
                        if (commentList == null) {
                            commentList = list;
                        } else {
                            commentList.addAll(list);
                        }
                        commentCount = commentList.size();
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Shows the server's message; the load-more spinner is still stopped in
                    // onComplete.
                    Toast.makeText(CommentListActivity.this, baseResponse.getRm(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Stops the progress dialog and both spinners, so a failed request does not leave
                // the screen stuck loading.
                hideProgressDialog();
                Toast.makeText(CommentListActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onComplete() {
                hideProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Sends the delete for the given id. On success, tobeDeletedCB is taken out of the loaded
     * list, so no reload is needed.
     */
    private void deleteComment(int id) {
        RequestFactory.getInstance().api().deleteComment(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse response) {
                if (response.isSuccess()) {
                    if (tobeDeletedCB != null) {
                        // List.remove(Object) drops the first element equal to the bean taken from
                        // the row's tag.
                        commentList.remove(tobeDeletedCB);
                        Toast.makeText(CommentListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    }
                    // Recounted after removal, so getCount no longer reports the deleted row.
                    commentCount = commentList.size();
                    listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(CommentListActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onComplete() {
                hideProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Writes the given total into comment_tv as plain digits.
     */
    private void setTotalCommentUi(int total) {
        TextView commentTv = findViewById(R.id.comment_tv);
        commentTv.setText(String.valueOf(total));
    }

    private void updateListView() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Rows come from commentList by position. getCount returns commentCount, which stays 0 until
     * commentList is set, so getView never reads a null list.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentBean cb = commentList.get(position);

            View itemView;
            // A recycled row is reused, and a new one is inflated only when none is passed in.
            if (convertView == null) {
                convertView = View.inflate(CommentListActivity.this, R.layout.article_detail_comment_item, null);
            }

            // Tags and listeners are set again on every call, because a recycled row still holds
            // the bean of its previous position.
            convertView.setTag(cb);
            convertView.setOnClickListener(commentClickLisenter);
            itemView = convertView;

            ImageView avatarIv = itemView.findViewById(R.id.avatar_iv);
            TextView nameTv = itemView.findViewById(R.id.name_tv);
            TextView dateTv = itemView.findViewById(R.id.date_tv);
            TextView contentTv = itemView.findViewById(R.id.content_tv);
            TextView deleteBtn = itemView.findViewById(R.id.delete_btn);
            TextView tvReplyCount = itemView.findViewById(R.id.reply_count_tv);

            // Shown only when the comment's author id equals myUid. A logged-out viewer keeps
            // myUid 0, so it stays hidden unless an author id is 0.
            deleteBtn.setVisibility(cb.getUinfo().getId() == myUid ? View.VISIBLE : View.GONE);
            deleteBtn.setTag(cb);
            deleteBtn.setOnClickListener(commentDeleteClickListener);

            GlideUtil.loadCircleImage(CommentListActivity.this, avatarIv, cb.getUinfo().getAvatar(), R.drawable.default_avatar);
            nameTv.setText(cb.getUinfo().getName());
            contentTv.setText(cb.getComment());
            dateTv.setText(cb.getDate());
            tvReplyCount.setText(String.valueOf(cb.getReply_count()));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Every row gets id 0 and getItem returns null, so getView fetches the bean from
            // commentList by position.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return commentCount;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void updateHeader() {
    }

    //获取需要申请的权限列表
    private String[] permissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Gives BaseActivity the white colour resource for the status bar.
     */
    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }
}

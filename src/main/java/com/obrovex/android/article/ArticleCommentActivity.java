/*
 * Shows one comment in a list header and its replies as paged rows below it, with a box for
 * posting a reply and a delete action on the viewer's own replies. onCreate reads the parent
 * comment id from the intent, builds the views, then calls getCommentList. Each successful load
 * replaces bean, which both the header and the shared listAdapter read, and stores offset as the
 * cursor for the next load-more request. Posting puts the server's returned reply at the top of
 * bean's list, and deleting removes the remembered reply from it; both then refresh the adapter.
 * Requests run on the io scheduler and deliver results on the main thread, where the rest of this
 * code also runs.
 */
package com.obrovex.android.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.CommentBean;
import com.obrovex.android.request.bean.CommentReplyBean;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.views.ZJEditText;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private View headerView;
    private ZJEditText sendEt;
    private View sendBtn;
    /**
     * Paging cursor copied from the last successful response. It is sent only on load-more
     * requests; a first load sends null instead.
     */
    private String offset;

    /**
     * Latest loaded data: getInfo() is the parent comment shown in the header, and getList() is
     * the replies shown by listAdapter. While this is null the adapter reports 0 rows and
     * sendComment refuses to post.
     */
    private CommentReplyBean<CommentBean> bean;

    /**
     * Viewer's user id, or 0 when not logged in. It is set in initData and refreshed when the
     * login screen returns.
     */
    private int myUid;

    /**
     * Reply waiting for delete confirmation. Both the dialog's positive button and deleteComment's
     * success handler read this field rather than the click's local, so it always holds the row
     * that was tapped last.
     */
    private CommentBean tobeDeletedCB;

    /**
     * One listener is shared by every row's delete button. The row's CommentBean comes from the
     * button tag set in getView, and a null tag does nothing.
     */
    private View.OnClickListener commentDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentBean bean = (CommentBean) v.getTag();
            if (bean != null) {
                tobeDeletedCB = bean;
                new AlertDialog.Builder(ArticleCommentActivity.this)
                        .setTitle("删除提示")
                        .setMessage("您确定要删除自己的这条评论吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog("正在删除...");
                                // The delete request is sent only after the user confirms. The
                                // progress dialog shown just before it is hidden by
                                // deleteComment's observer.
                                deleteComment(tobeDeletedCB.getId());
                            }
                        })
                        .create()
                        .show();

            }
        }
    };

    public static void open(Context context, int commentid) {
        open(context, commentid, false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, because Android requires a
     * new task to start an activity from outside one.
     */
    @SuppressLint("WrongConstant")
    public static void open(Context context, int commentid, boolean addFlag) {

        Intent intent = new Intent(context, ArticleCommentActivity.class);
        intent.putExtra("commentid", commentid);
        if (addFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Id of the parent comment, or 0 if the intent lacks the extra. It is used both to load the
     * replies and as the target of a new reply.
     */
    private int commentId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // initData must run before getCommentList, because the request reads commentId.
        initData();
        initView();
        getCommentList();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            commentId = intent.getIntExtra("commentid", 0);
        }

        // myUid is set only when both the login flag and the user info are present. Otherwise it
        // stays 0.
        if (Config._isLogin && Config._userInfo != null) {
            myUid = Config._userInfo.getId();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code the send button passes to LoginActivity. The result code is not
        // checked, so this runs even when login was cancelled and uses whatever user info Config
        // holds at that point.
        if (requestCode == 101) {
            if (Config._userInfo != null) {
                myUid = Config._userInfo.getId();
            }
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {

        refreshLayout = findViewById(R.id.refresh_layout);
        // Load more stays off until a response reports hasMore, and pull-to-refresh is never
        // enabled. Loading more is still allowed when a few rows do not fill the screen.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // This flag tells getCommentList to send offset and to append the new replies
                // instead of replacing them.
                loadindgMore = true;
                getCommentList();
            }
        });
        listView = findViewById(R.id.listview);
        // The header is inflated once here and attached to the list on the first successful load
        // in updateheaderView.
        headerView = View.inflate(this, R.layout.comment_reply_header, null);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        sendEt = findViewById(R.id.send_et);
        sendBtn = findViewById(R.id.send_tv);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Config._isLogin) {
                    sendComment();
                } else {
                    // When the viewer is not logged in, the login screen opens and
                    // onActivityResult handles code 101. The typed text stays in the box.
                    LoginActivity.openForResult(ArticleCommentActivity.this, 101);
                }
            }
        });
    }


    private void getCommentList() {

        showProgressDialog("正在加载评论...");
        // The flag is copied and then reset before the request. A later call is therefore a fresh
        // load unless the load-more listener sets the flag again, and the observer reads the final
        // copy.
        final boolean more = loadindgMore;
        loadindgMore = false;

        RequestFactory.getInstance().api().getCommentReply(commentId, more ? offset : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<CommentReplyBean<CommentBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<CommentReplyBean<CommentBean>> response) {

                        // Each response replaces bean as a whole, so it feeds both the header and
                        // the list. A load-more response's replies go after the ones shown.
                        if (response.isSuccess()) {

                            // Keeps the replies already shown before bean is replaced. This is
                            // null on a first load, so the response's list is used as it is.
                            // Example: with 20 shown and a page of 10 arriving, shown grows to 30
                            // and becomes bean's list.
                            List<CommentBean> shown = more && bean != null ? bean.getList() : null;
                            bean = response.getData();

                            // Null data counts as a failure. The method returns before touching
                            // load-more state, the header or the list, and bean is left null.
                            if (bean == null) {
                                Toast.makeText(ArticleCommentActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (bean.hasMore()) {
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            // The two lists are merged only when both exist.
                            if (shown != null && bean.getList() != null) {
                                shown.addAll(bean.getList());
                                bean.setList(shown);
                            }
                            // Taken from the newest response, so the next load-more continues
                            // after this page.
                            offset = bean.getOffset();
                            updateheaderView();
                            updateListView();
                        } else {
                            Toast.makeText(ArticleCommentActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // The error path must end the load-more state as well as hide the dialog.
                        // Otherwise the footer stays in its loading state.
                        hideProgressDialog();
                        Toast.makeText(ArticleCommentActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {

                        // onComplete runs after a successful stream, so it hides the dialog both
                        // for success and for a failure reported by the server.
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                });
    }

    private void updateheaderView() {

        if (bean != null) {

            // A header count of 0 means this is the first load. The header is added before
            // setAdapter because older ListView versions reject headers added after an adapter is
            // set.
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView);
                listView.setAdapter(listAdapter);
            }
            TextView nameTv = headerView.findViewById(R.id.name_tv);
            TextView dateTv = headerView.findViewById(R.id.date_tv);
            TextView contentTv = headerView.findViewById(R.id.content_tv);

            ImageView avatarIv = headerView.findViewById(R.id.avatar_iv);

            // Header fields come from bean.getInfo(), the parent comment. The input hint names
            // that comment's author as the person being replied to.
            GlideUtil.loadCircleImage(this, avatarIv, bean.getInfo().getUinfo().getAvatar(), R.drawable.default_avatar);
            nameTv.setText(bean.getInfo().getUinfo().getName());
            contentTv.setText(bean.getInfo().getComment());
            dateTv.setText(bean.getInfo().getDate());
            sendEt.setHint("回复" + bean.getInfo().getUinfo().getName() + ":");
        }
    }

    /**
     * Posts the box text as a reply to commentId under bean's article id. It therefore needs a
     * loaded bean, and it rejects empty text first.
     */
    private void sendComment() {

        String msg = sendEt.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(this, "吧啦吧啦我想说什么。。", Toast.LENGTH_SHORT).show();
        } else if (bean == null) {
            Toast.makeText(this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            RequestFactory.getInstance().api().sendComment(bean.getArticle_id(), msg, commentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<CommentBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<CommentBean> response) {
                            if (response.isSuccess()) {
                                CommentBean data = response.getData();
                                if (data != null) {

                                    // The returned reply goes to index 0 so the newest post
                                    // appears first. The list is created if none exists yet.
                                    if (bean.getList() == null) {
                                        List<CommentBean> replies = new ArrayList<>();
                                        replies.add(data);
                                        bean.setList(replies);
                                    } else {
                                        bean.getList().add(0, data);
                                    }
                                    updateListView();
                                    sendEt.setText("");
                                    Toast.makeText(ArticleCommentActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                                    // The keyboard is hidden after the box is cleared. On failure
                                    // the typed text stays, because only the success path clears
                                    // it.
                                    hideKeyboard(sendEt);
                                }

                            } else {

                                Toast.makeText(ArticleCommentActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            hideProgressDialog();
                            Toast.makeText(ArticleCommentActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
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
    }


    /**
     * Deletes a reply on the server and, on success, removes tobeDeletedCB from bean's list. That
     * is the same instance that was bound to the row and its tag.
     */
    private void deleteComment(int comentId) {

        RequestFactory.getInstance().api().deleteComment(comentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {

                        if (response.isSuccess()) {
                            if (tobeDeletedCB != null) {
                                bean.getList().remove(tobeDeletedCB);
                                Toast.makeText(ArticleCommentActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            }
                            // The list is refreshed even when no reply was removed locally.
                            updateListView();
                        } else {

                            Toast.makeText(ArticleCommentActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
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


    private void updateListView() {

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Row count comes from bean's list. getItem and getItemId return fixed values, so getView
     * reads the list directly and the click handlers go through view tags.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return (bean != null && bean.getList() != null) ? bean.getList().size() : 0;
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

            // This local bean shadows the field; the activity's data is reached through
            // ArticleCommentActivity.this.
            final CommentBean bean = ArticleCommentActivity.this.bean.getList().get(position);
            // Recycled rows are reused, and every field is rebound below, so no values from an
            // earlier row remain.
            if (convertView == null) {
                convertView = View.inflate(ArticleCommentActivity.this, R.layout.article_detail_comment_item, null);
            }
            convertView.setTag(bean);

            ImageView avatarIv = convertView.findViewById(R.id.avatar_iv);
            TextView nameTv = convertView.findViewById(R.id.name_tv);
            TextView dateTv = convertView.findViewById(R.id.date_tv);
            TextView contentTv = convertView.findViewById(R.id.content_tv);
            TextView deleteBtn = convertView.findViewById(R.id.delete_btn);
            TextView replyCountTv = convertView.findViewById(R.id.reply_count_tv);
            // The delete button appears only on replies that isMine() marks as the viewer's own.
            deleteBtn.setVisibility(bean.isMine() ? View.VISIBLE : View.GONE);
            deleteBtn.setTag(bean);
            deleteBtn.setOnClickListener(commentDeleteClickListener);
            GlideUtil.loadCircleImage(ArticleCommentActivity.this, avatarIv, bean.getUinfo().getAvatar(), R.drawable.default_avatar);
            nameTv.setText(bean.getUinfo().getName());
            contentTv.setText(bean.getComment());
            dateTv.setText(bean.getDate());
            // The reply-count text and icon are hidden on every row of this screen.
            replyCountTv.setVisibility(View.GONE);
            convertView.findViewById(R.id.reply_count_iv).setVisibility(View.GONE);
            return convertView;
        }
    };

    /**
     * Set by the load-more listener, then read and cleared by getCommentList.
     */
    private boolean loadindgMore = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }
}

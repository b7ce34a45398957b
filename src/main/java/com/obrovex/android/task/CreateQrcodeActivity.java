/*
 * Shows a task's details and lets a logged-in user turn the task into a promotion with their own
 * name and price, then share its link. onCreate reads the task id, builds the views and fetches
 * the task. The fetched QrcodeSeqBean is shared state that gates both buttons, so taps do nothing
 * until that request succeeds. Creating a promotion validates the inputs, posts them, stores the
 * returned QrcodeItemBean and opens the share panel. Once itemBean is set, later taps skip the
 * request and share again.
 */
package com.obrovex.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.QrcodeItemBean;
import com.obrovex.android.request.bean.QrcodeSeqBean;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.RichTextTagHandler;
import com.obrovex.android.utils.URLImageParser;
import com.obrovex.android.utils.UrlJumpUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CreateQrcodeActivity extends BaseActivity {
    private String taskId;
    private QrcodeSeqBean qrSeqBean;
    private QrcodeItemBean itemBean;
    // view
    private View infoLayout;
    private TextView descTv;
    private View urllayout, takeBtn;
    private EditText qridEt, qrnameEt, qrpriceEt;

    /**
     * addFlag adds FLAG_ACTIVITY_NEW_TASK, which Android requires when context is not an activity.
     */
    public static void open(Context context, String taskId, boolean addFlag) {
        Intent intent = new Intent(context, CreateQrcodeActivity.class);
        intent.putExtra("taskid", taskId);
        if (addFlag)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: taskId must be read before getTaskDetail. initView must run first so
        // that updateView finds its views when the response arrives.
        initData();
        initView();
        getTaskDetail();
    }

    private void initData() {
        // If the extra is missing, taskId stays null and getTaskDetail returns without making a
        // request.
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra("taskid");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_create_qrcode);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //view
        infoLayout = findViewById(R.id.info_layout);
        descTv = findViewById(R.id.desc_tv);
        urllayout = findViewById(R.id.task_url_layout);
        takeBtn = findViewById(R.id.take_task_layout);
        qridEt = findViewById(R.id.qrid_et);
        qrnameEt = findViewById(R.id.qrname_et);
        qrpriceEt = findViewById(R.id.qrprice_et);
        urllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task url opens only after the task has loaded; updateView hides this row
                // when the url is empty.
                if (qrSeqBean != null)
                    UrlJumpUtil.openUrl(CreateQrcodeActivity.this, qrSeqBean.getTask().getUrl());
            }
        });
        takeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qrSeqBean != null) {
                    // A logged-out user is sent to login with request code 101 instead of creating
                    // a promotion.
                    if (Config._isLogin)
                        createQrCode();
                    else
                        LoginActivity.openForResult(CreateQrcodeActivity.this, 101);
                }
            }
        });
    }

    /**
     * 新增推广任务
     */
    private void createQrCode() {
        if (qrSeqBean == null)
            return;
        // If a promotion was already created on this screen, it is shared again instead of being
        // posted a second time.
        if (itemBean != null) {
            share();
            return;
        }
        String name = qrnameEt.getText().toString();
        String price = qrpriceEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入推广名称");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            showToast("请输入价格");
            return;
        }
        // Zero, negative and unparsable prices all stop here with the same toast; "0", "-3" and
        // "abc" are each rejected.
        try {
            if (Float.valueOf(price) <= 0) {
                showToast("您输入的价格不正确");
                return;
            }
        } catch (NumberFormatException e) {
            showToast("您输入的价格不正确");
            return;
        }
        // The price is capped at the task price: with a task price of 10, "12" is rejected and
        // "9.5" passes. The check above ensures this second parse succeeds.
        if (Float.valueOf(price) > qrSeqBean.getTask().getTaskPrice()) {
            showToast("您输入的价格不能高于任务价格");
            return;
        }
        showToast("正在生成推广任务...");
        // The request runs on the io scheduler and its callbacks run on the main thread, so the
        // toasts and share panel below are shown from the UI thread. The price is sent as the raw
        // text.
        RequestFactory.getInstance().api().createQrcode(taskId, name, price)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<QrcodeItemBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<QrcodeItemBean> response) {
                        if (response.isSuccess()) {
                            // A success with no payload shows the failure toast, leaves itemBean
                            // null and makes share() return at once, so the next tap posts again.
                            if (response.getData() == null)
                                Toast.makeText(CreateQrcodeActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            itemBean = response.getData();
                            hideKeyboard(qrpriceEt);
                            share();
                        } else
                            Toast.makeText(CreateQrcodeActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The stream ends through either onError or onComplete, and each of them
                        // hides the progress dialog.
                        hideProgressDialog();
                        Toast.makeText(CreateQrcodeActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Builds a web share from the server's link and description. The title is the name currently
     * in the field, and only the four SHARE_MEDIA targets listed here are offered.
     */
    private void share() {
        if (itemBean == null)
            return;
        UMWeb web = new UMWeb(itemBean.getShareLink());
        web.setTitle(qrnameEt.getText().toString());
        web.setDescription(itemBean.getShareDesc());
        web.setThumb(new UMImage(this, R.drawable.share_logo));
        ShareAction action = new ShareAction(this).withMedia(web);
        action.setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open();
    }

    //友盟分享
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        // A completed share shows a toast, a failed one shows a toast and logs the error message,
        // and a cancelled one is silent.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(CreateQrcodeActivity.this, "推广成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(CreateQrcodeActivity.this, "推广失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", "" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    /**
     * Fills the views from the loaded task. The description is rendered as HTML with remote images
     * and custom tags, and LinkMovementMethod makes its links tappable. The price hint shows
     * getPrice(), while createQrCode compares the input against getTaskPrice().
     */
    private void updateView() {
        if (qrSeqBean == null)
            return;
        TaskBean task = qrSeqBean.getTask();
        TextView pricetv = infoLayout.findViewById(R.id.price_tv);
        TextView nametv = infoLayout.findViewById(R.id.name_tv);
        nametv.setText(task.getTitle());
        pricetv.setText(task.getPrice());
        descTv.setText(Html.fromHtml(task.getDesc(),
                new URLImageParser(this, descTv),
                new RichTextTagHandler(getApplicationContext())));
        descTv.setMovementMethod(LinkMovementMethod.getInstance());
        qrnameEt.setText(task.getTitle());
        qrpriceEt.setHint("价格不能高于" + task.getPrice());
        // The url row is hidden for an empty url and is never made visible again on this screen.
        if (TextUtils.isEmpty(task.getUrl()))
            urllayout.setVisibility(View.GONE);
    }

    /*********************接口操作***********************/
    /**
     * 获取任务详情
     */
    private void getTaskDetail() {
        // Without a task id no request is made, so qrSeqBean stays null and both buttons do
        // nothing.
        if (TextUtils.isEmpty(taskId))
            return;
        showToast("正在加载信息...");
        RequestFactory.getInstance().api().getQrcodeSeq(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<QrcodeSeqBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<QrcodeSeqBean> response) {
                        if (response.isSuccess()) {
                            qrSeqBean = response.getData();
                            // A success with null data leaves qrSeqBean null, so the buttons stay
                            // inert.
                            if (qrSeqBean == null) {
                                Toast.makeText(CreateQrcodeActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                return ;
                            }
                            updateView();
                        } else
                            Toast.makeText(CreateQrcodeActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideProgressDialog();
                        Toast.makeText(CreateQrcodeActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}

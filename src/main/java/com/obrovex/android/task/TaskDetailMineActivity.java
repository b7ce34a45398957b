/*
 * Shows one task the user has taken on, loaded by id from the server, and lets the user open the
 * task link, upload or change a proof, or create a promotion code and share it. onCreate reads the
 * id from the intent, builds the views, then requests the task; the result lands in taskBean,
 * which every click handler checks for null, so the buttons do nothing until a load succeeds.
 * Proof upload and code creation both also require priceDecided(). Code creation runs
 * openQrcodeView, then shareTask (check input and request), then share (clipboard or social SDK),
 * and the share listener then closes this screen and opens the code list.
 */
package com.obrovex.android.task;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.BaseWebview;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.QrcodeItemBean;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.utils.UrlJumpUtil;
import com.obrovex.android.views.CommonPopupWindow;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Description ： 任务详情
 */
public class TaskDetailMineActivity extends BaseActivity {
    /**
     * Set only from the detail response; stays null before it arrives, on a failed request or when
     * the response carries no data, and every handler tests it before use.
     */
    private TaskBean taskBean;
    private View infoLayout;
    private View urllayout;
    private View submitBtn;
    private BaseWebview webView;
    private View createQrcodeBtn;
    /**
     * Read from the "taskid" extra; when it is null or empty, getTaskDetail sends no request and
     * the screen keeps its empty layout.
     */
    private String taskId;

    /**
     * With newTask true the intent gets FLAG_ACTIVITY_NEW_TASK. Android requires this when the
     * context is not an Activity, such as an application context.
     */
    public static void open(Context context, String taskId, boolean newTask) {
        Intent intent = new Intent(context, TaskDetailMineActivity.class);
        // The key must match the one read back in initData.
        intent.putExtra("taskid", taskId);
        if (newTask) {
            //当activity被启动时，如果系统中已存在一个具有相同affinity的任务，那么这个activity就是直接被放入到这个任务中
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first because the request needs taskId, and initView runs before the
        // request because updateView and the callbacks write into the views found there.
        initData();
        initView();
        getTaskDetail();
    }

    private void initData() {
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra("taskid");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_task_detail_mine);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoLayout = findViewById(R.id.info_layout);
        urllayout = findViewById(R.id.task_url_layout);
        submitBtn = findViewById(R.id.submit_tv);
        createQrcodeBtn = findViewById(R.id.qrcode_tv);
        urllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A task without a link does nothing on click; updateView also hides this row when
                // the link is empty.
                if (taskBean != null && taskBean.getUrl() != null) {
                    UrlJumpUtil.openUrl(TaskDetailMineActivity.this, taskBean.getUrl());
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != taskBean) {
                    if (taskBean.priceDecided()) {
                        // Request code 108 is matched in onActivityResult, which relabels this
                        // button once the upload screen returns RESULT_OK.
                        TaskSubmitActivity.openForResult(TaskDetailMineActivity.this, taskBean.getId(), 108, false);
                    } else {
                        showToast("请等待管理员设置任务价格后再上传核销凭证");
                    }
                }
            }
        });
        createQrcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskBean != null) {
                    if (taskBean.priceDecided()) {
                        openQrcodeView(taskBean);
                    } else {
                        showToast("请等待管理员设置任务价格后再生成任务二维码");
                    }
                }
            }
        });
        webView = findViewById(R.id.step_web_view);
        // Runs before getTaskDetail is called, so the web view is set up before updateView loads
        // the steps page into it.
        webView.initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled upload leaves the label unchanged.
        if (requestCode == 108 && resultCode == RESULT_OK) {        // 上传凭证
            ((TextView)submitBtn).setText("修改核销凭证");
        }
    }

    /**
     * Fills the info rows and sets the buttons from the task status: any status other than the
     * awaiting-upload value relabels the submit button, and the verified status also hides it, so
     * a verified task shows no submit button at all.
     */
    private void updateView() {
        if (taskBean != null) {
            TextView date = infoLayout.findViewById(R.id.date_tv);
            TextView remain = infoLayout.findViewById(R.id.remain_tv);
            TextView price = infoLayout.findViewById(R.id.price_tv);
            TextView name = infoLayout.findViewById(R.id.name_tv);
            name.setText(taskBean.getTitle());
            price.setText(taskBean.getPrice());
            date.setText("截止日期: " + taskBean.getEnddate());
            remain.setText("剩余数量: " + taskBean.getRemain());
            // Hands the task type and the type icon view to SetTaskType, which sets the icon.
            new SetTaskType(taskBean.getTaskType(), (ImageView) findViewById(R.id.task_type_iv2)).invoke();


            // getStatus() is dereferenced here, so a response without a status would throw at this
            // point.
            if(!taskBean.getStatus().equals("待上传")){
                ((TextView)submitBtn).setText("修改核销凭证");
            }
            if(taskBean.getStatus().equals("已核销")){
                submitBtn.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(taskBean.getUrl())) {
                urllayout.setVisibility(View.GONE);
            }
            // The steps page is requested with the task id and the screen width in pixels as query
            // parameters.
            webView.loadUrl("https://app.example/api/"
                    + "task/steps.service?taskId="
                    + taskBean.getId()
                    + "&width=" + getScreeWidthPix());
        }
    }

    /**
     * 获取任务详情
     */
    private void getTaskDetail() {
        // No id means no request and no toast; the screen stays blank.
        if (!TextUtils.isEmpty(taskId)) {
            showToast("正在加载任务详情...");
            RequestFactory.getInstance().api().getTaskDetail(taskId, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<TaskBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<TaskBean> value) {
                            // A success with null data shows the failure toast and leaves taskBean
                            // null, so the buttons stay inert.
                            if (value.isSuccess()) {
                                taskBean = value.getData();
                                if (taskBean == null) {
                                    Toast.makeText(TaskDetailMineActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                updateView();
                            } else {
                                // On a server-side failure the message text from getRm() is shown
                                // as is.
                                Toast.makeText(TaskDetailMineActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The progress dialog is hidden on error and on completion, not in
                            // onNext.
                            hideProgressDialog();
                            Toast.makeText(TaskDetailMineActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * 打开二维码生成界面
     */
    private void openQrcodeView(final TaskBean taskBean) {
        // Builds a bottom popup over the screen with outside touch enabled and the background
        // dimmed to half, then fills it with the user name, the task title and a price hint.
        View customView = View.inflate(this, R.layout.create_qrcode_view, null);
        CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this)
                .setView(customView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(true)
                .setBackGroundLevel(0.5f)
                .create();
        // Lets the popup work with the soft keyboard, and the resize mode makes the window shrink
        // when the keyboard opens instead of being covered by it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(this.findViewById(R.id.qrcode_tv), Gravity.BOTTOM, 0, 0);
        getWindow().getAttributes();
        // A fully transparent colour for the activity window background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView channelName = customView.findViewById(R.id.channel_name);
        // Config._userInfo is dereferenced, so it must be set before this popup opens.
        channelName.setText(Config._userInfo.getName());
        final TextView nameView = customView.findViewById(R.id.qrname_et);
        nameView.setText(taskBean.getTitle());
        final TextView priceView = customView.findViewById(R.id.qrprice_et);
        // The hint shows the same upper bound that shareTask enforces with getTaskPrice().
        priceView.setHint("请输入" + taskBean.getTaskPrice() + "元以内的价格");

        // The five share buttons map by index: 0 to WEIXIN_CIRCLE, 1 to WEIXIN, 2 to QQ, 3 to SINA
        // and 4 to GENERIC, which copies the link instead of using the SDK.
        customView.findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(nameView, priceView, taskBean, SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        customView.findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(nameView, priceView, taskBean, SHARE_MEDIA.WEIXIN);
            }
        });
        customView.findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(nameView, priceView, taskBean, SHARE_MEDIA.QQ);
            }
        });
        customView.findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(nameView, priceView, taskBean, SHARE_MEDIA.SINA);
            }
        });
        customView.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(nameView, priceView, taskBean, SHARE_MEDIA.GENERIC);
            }
        });
    }


    /**
     * Checks run in a fixed order and stop at the first failure: name empty, price empty, price
     * not above 0, price above the task price. With a task price of 10, an input of "" gets the
     * empty-price message, "0" or "-3" gets the incorrect-price message, "12.5" gets the too-high
     * message and "8" sends the request.
     */
    public void shareTask(final TextView nameView, final TextView priceView, final TaskBean taskBean, final SHARE_MEDIA platform) {
        String name = nameView.getText().toString();
        String price = priceView.getText().toString();
        float priceValue = 0;
        try {
            priceValue = Float.valueOf(price);
        } catch (NumberFormatException e) {
            // An empty price, or one that is no number such as ".", stays 0 and is refused below
        }
        if (TextUtils.isEmpty(name)) {
            showToast("请输入推广名称");
        } else if (TextUtils.isEmpty(price)) {
            showToast("请输入价格");
        } else if (priceValue <= 0) {
            showToast("您输入的价格不正确");
        } else if (priceValue > taskBean.getTaskPrice()) {
            showToast("您输入的价格不能高于任务价格");
        } else {
            showToast("正在生成推广任务...");
            // The price goes to the server as the typed text, not the parsed float, so "08" is
            // sent as "08".
            RequestFactory.getInstance().api().createQrcode(taskBean.getId(), name, price).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<QrcodeItemBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<QrcodeItemBean> value) {
                            if (value.isSuccess()) {
                                QrcodeItemBean itemBean = value.getData();
                                // After this toast, share is still called with null and returns
                                // without doing anything.
                                if (itemBean == null) {
                                    Toast.makeText(TaskDetailMineActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                                // Closes the keyboard opened for the price field before the share
                                // screen or clipboard step starts.
                                hideKeyboard(priceView);
                                share(itemBean, platform);
                            } else {
                                Toast.makeText(TaskDetailMineActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(TaskDetailMineActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Holds the latest code result; assigned only inside share when a non-null result arrives.
     */
    QrcodeItemBean itemBean 		= null;

    private void share(QrcodeItemBean itemBean, SHARE_MEDIA type) {
        if (itemBean != null) {
            this.itemBean = itemBean;

            // GENERIC copies the share link to the clipboard and opens the code list at once,
            // without finishing this screen; every other platform shares a web card through the
            // SDK, and the outcome arrives in umShareListener.
            if (type.equals(SHARE_MEDIA.GENERIC)) {
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData mClipData = ClipData.newPlainText("Label", this.itemBean.getShareLink());
                cm.setPrimaryClip(mClipData);
                Toast.makeText(this, "分享链接复制成功，可以发给朋友们了。", Toast.LENGTH_SHORT).show();
                // Started from the application context with the third argument true, matching the
                // pattern of this class's own open method.
                QrcodeListActivity.open(getApplicationContext(), null, true);
            } else {
                // The card uses the link, code name and description from the server plus the
                // bundled share logo as thumbnail.
                UMWeb web = new UMWeb(this.itemBean.getShareLink());
                web.setTitle(this.itemBean.getQrcodeName());//标题
                web.setDescription(this.itemBean.getShareDesc());//描述
                web.setThumb(new UMImage(this, R.drawable.share_logo));
                new ShareAction(this)
                        .withMedia(web)
                        .setPlatform(type)
                        .setCallback(umShareListener)
                        .share();


            }
        }
    }




    /**
     * Success, error and cancel all finish this screen and open the code list; they differ only in
     * the toast shown, and onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(TaskDetailMineActivity.this,"分享成功!",Toast.LENGTH_SHORT).show();
            // finish() does not stop the method, so the next line still runs; the application
            // context it uses outlives this activity.
            finish();
            QrcodeListActivity.open(getApplicationContext(), null, true);

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(TaskDetailMineActivity.this, "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();

            // Concatenating with "" makes a null message print as "null" in the log.
            Log.e("err","" + t.getMessage());
            finish();
            QrcodeListActivity.open(getApplicationContext(), null, true);

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            finish();
            QrcodeListActivity.open(getApplicationContext(), null, true);


        }
    };
}

/*
 * Shows one promotion QR code's details and lets the user save its image, claim the task, or share
 * it. onCreate reads the id from the intent, builds the views, then fetches the details. The
 * response fills qrcodeDetailBean, which updateView renders and which the click handlers and
 * savePicToAlbum read later. The image loads asynchronously into bitmapTarget, which stores
 * qrBitmap, so saving does nothing until that load finishes. The share button takes one of three
 * branches: it shares when the task is the user's own, claims the task when logged in, and
 * otherwise opens login.
 */
package com.obrovex.android.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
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
import com.obrovex.android.request.bean.QrcodeDetailBean;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.UrlJumpUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * qrcode详情和分享
 */

public class QrcodeDetailActivity extends BaseActivity {

    /**
     * Read from the "qrcodeId" extra and used for the detail request, the claim request and the
     * steps page query.
     */
    private String qrcodeId;
    /**
     * Null until the detail request succeeds with data; the click handlers test it before use.
     */
    private QrcodeDetailBean qrcodeDetailBean;
    private View infoLayout;
    private View saveBtn;
    private TextView shareBtn;
    private View urllayout;
    /**
     * Set only by bitmapTarget once Glide delivers the image; savePicToAlbum returns false while
     * it is null.
     */
    private Bitmap qrBitmap;

    private UMShareAPI umShareAPI;

    private BaseWebview webView;

    /**
     * isAddFlag adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not an
     * Activity, such as the application context that updateView passes to its sibling screen.
     */
    public static void open(Context context, String id, boolean isAddFlag) {
        Intent intent = new Intent(context, QrcodeDetailActivity.class);
        intent.putExtra("qrcodeId", id);
        if (isAddFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData must fill qrcodeId before getQrcodeDetail reads it, and initView
        // must create the views that updateView touches when the response arrives.
        initData();
        initView();
        getQrcodeDetail();
    }

    private void initData() {
        if (getIntent() != null) {
            qrcodeId = getIntent().getStringExtra("qrcodeId");
            umShareAPI = UMShareAPI.get(this);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_qrcode_detail);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        infoLayout = findViewById(R.id.info_layout);
        urllayout = findViewById(R.id.task_url_layout);
        saveBtn = findViewById(R.id.save_tv);
        shareBtn = findViewById(R.id.share_tv);

        urllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL row does nothing until the details have loaded and carry a task URL.
                if (qrcodeDetailBean != null && qrcodeDetailBean.getTaskUrl() != null)
                    UrlJumpUtil.openUrl(QrcodeDetailActivity.this, qrcodeDetailBean.getTaskUrl());
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePicToAlbum();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the details load, or after loading failed, only shows an error
                // toast.
                if (qrcodeDetailBean == null) {
                    showToast("发生错误，请稍后再试");
                    return;
                }
                if (qrcodeDetailBean.isMyTask()) {
                    share();
                } else if (Config._isLogin) {
                    taskTask();
                } else {
                    // A user who is not logged in is sent to login with request code 101 instead
                    // of claiming the task.
                    LoginActivity.openForResult(QrcodeDetailActivity.this, 101);
                }
            }
        });
        webView = findViewById(R.id.step_web_view);
        webView.initView();

    }

    /**
     * Claims the task for qrcodeId. On success it opens the user's own task detail by the returned
     * id, or the task list when the response has no data. If the server refuses, its message from
     * getRm is shown.
     */
    private void taskTask() {
        showToast("正在认领任务...");
        RequestFactory.getInstance().api().takeTaskPromo(qrcodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<TaskBean>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(BaseResponse<TaskBean> baseResponse) {
                        if (baseResponse.isSuccess()) {
                            showToast("恭喜您，认领成功");
                            if (baseResponse.getData() != null) {
                                TaskDetailMineActivity.open(QrcodeDetailActivity.this, baseResponse.getData().getId(), true);
                            } else {
                                MyTaskActivity.open(QrcodeDetailActivity.this);
                            }
                        } else {
                            Toast.makeText(QrcodeDetailActivity.this, baseResponse.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The progress dialog is hidden in both onError and onComplete, because
                        // RxJava delivers only one of the two per request.
                        hideProgressDialog();
                        Toast.makeText(QrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Renders the loaded details. If the task is already the user's own, this screen finishes and
     * the owner's detail screen opens instead; the statements after that still run on the
     * finishing activity.
     */
    private void updateView() {
        if (qrcodeDetailBean != null) {

            if (qrcodeDetailBean.isMyTask()) {
                finish();
                MyQrcodeDetailActivity.open(getApplicationContext(), qrcodeDetailBean.get_id(), true);
            }
            ((TextView) infoLayout.findViewById(R.id.name_tv)).setText("推广任务名称:" + qrcodeDetailBean.getQrcodeName());
            ((TextView) infoLayout.findViewById(R.id.price_tv)).setText(qrcodeDetailBean.getQrcodePriceDesc());
            ImageView iv = findViewById(R.id.qrcode_iv);
            // Loads the image as a Bitmap into bitmapTarget rather than straight into the
            // ImageView, so the bitmap is kept for saving.
            Glide.with(this).load(qrcodeDetailBean.getQrcodeImgUrl()).asBitmap().into(bitmapTarget);

            ((TextView) findViewById(R.id.status_tv)).setText(qrcodeDetailBean.getQrcodeStatusDesc());

            // The URL row is hidden when the task URL is empty, and nothing in this class makes it
            // visible again.
            if (TextUtils.isEmpty(qrcodeDetailBean.getTaskUrl())) {
                urllayout.setVisibility(View.GONE);
            }

            // The button label follows the same isMyTask branch that the share click handler
            // takes.
            if (qrcodeDetailBean.isMyTask()) {
                shareBtn.setText("推广任务");
            } else {
                shareBtn.setText("认领任务");
            }
            // Passes qrcodeId and the screen width in pixels as query parameters of the steps
            // page.
            webView.loadUrl("https://app.example/api/task/steps.service?qrcodeId=" + qrcodeId + "&width=" + getScreeWidthPix());
        }
    }

    private void getQrcodeDetail() {
        // Without an id no request is made, and the screen keeps its empty layout.
        if (!TextUtils.isEmpty(qrcodeId)) {
            showToast("正在加载详情...");
            RequestFactory.getInstance().api().getQrcodeDetail(qrcodeId).
                    subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<QrcodeDetailBean>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(BaseResponse<QrcodeDetailBean> baseResponse) {
                            // A success response with null data is treated as a load failure. A
                            // non-success response shows the server's message.
                            if (baseResponse.isSuccess()) {
                                qrcodeDetailBean = baseResponse.getData();
                                if (qrcodeDetailBean == null) {
                                    Toast.makeText(QrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                updateView();
                            } else {
                                Toast.makeText(QrcodeDetailActivity.this, baseResponse.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            hideProgressDialog();
                            Toast.makeText(QrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Glide target that keeps the decoded bitmap in qrBitmap and displays it; a null resource is
     * ignored, so any earlier bitmap stays.
     */
    private SimpleTarget bitmapTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            if (resource != null) {
                qrBitmap = resource;
                ImageView imageView = findViewById(R.id.qrcode_iv);
                imageView.setImageBitmap(qrBitmap);
            }
        }
    };

    private static final int MY_PERMISSIONS_REQUEST_CALL_WRITE = 2;
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Writes qrBitmap as a PNG into a folder at the external storage root, then asks the media
     * scanner to index the file. It returns true only when compress reports success. On API 23 and
     * above without write permission, it requests the permission with code 321 and returns false,
     * and onRequestPermissionsResult retries the save once the permission is granted.
     */
    private boolean savePicToAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = ContextCompat.checkSelfPermission(this, permissions[0]);
            // 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
            if (check != PackageManager.PERMISSION_GRANTED) {
                // 如果没有授予该权限，就去提示用户请求
                ActivityCompat.requestPermissions(this, permissions, 321);
                return false;
            }
        }
        try {
            if (qrBitmap == null) {
                return false;
            }
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dirPath = new File(rootPath + "/jiucaizixun/");
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            String qrcodeName = qrcodeDetailBean.getQrcodeName();
            String qrcodeSeq = qrcodeDetailBean.getQrcodeSeq();
            // For example, a name of "A" and a sequence of "7" give A_7.png. Saving the same pair
            // again overwrites that file, because FileOutputStream truncates it.
            File f = new File(dirPath, qrcodeName + "_" + qrcodeSeq + ".png");
            if (!f.exists()) {
                f.createNewFile();
            }
            OutputStream os = null;
            try {
                os = new FileOutputStream(f);
                // Android ignores the quality argument for PNG, which is lossless, so 70 does not
                // change the output.
                boolean isSuccess = qrBitmap.compress(Bitmap.CompressFormat.PNG, 70, os);
                os.flush();
                os.close();
                // The scanner broadcast is sent even when compress returned false.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                if (isSuccess) {
                    showToast("保存成功");
                    return true;
                } else {
                    showToast("保存异常,请稍后再试");
                }
            } catch (Throwable e) {
                showToast("保存异常,请稍后再试");
                e.printStackTrace();
            }
        } catch (Throwable e) {
            showToast("保存异常,请稍后再试");
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Opens the share panel with a web card built from the detail's link, title and description
     * plus the app's share logo, offering four platforms. Results come back through
     * umShareListener.
     */
    private void share() {
        if (qrcodeDetailBean != null) {
            String message = qrcodeDetailBean.getShareDesc();
            UMWeb web = new UMWeb(qrcodeDetailBean.getShareLink());
            web.setTitle(qrcodeDetailBean.getShareTitle());//标题
            web.setDescription(message);//描述
            web.setThumb(new UMImage(QrcodeDetailActivity.this, R.drawable.share_logo));
            new ShareAction(QrcodeDetailActivity.this).withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                    .setCallback(umShareListener).open();
        }
    }

    /**
     * Success and error each show a toast; start and cancel are ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(QrcodeDetailActivity.this, "推广成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(QrcodeDetailActivity.this, "推广失败,请稍后重试", Toast.LENGTH_SHORT).show();
            // The string concatenation turns a null message into the text "null" rather than
            // passing null to Log.e.
            Log.e("err", "" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the save only for code 321 and only when the first result is granted; a denial
        // leaves the image unsaved with no message.
        if (requestCode == 321 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            savePicToAlbum();
        }
    }
}

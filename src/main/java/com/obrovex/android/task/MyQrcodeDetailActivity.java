/*
 * Loads the detail of one QR code promotion by id and shows its name, price,
 * taken/completed/remaining counts, dates, QR image and a ranked list of users who completed it.
 * It also offers sharing through the Umeng share SDK. open() packs the id and a share flag into
 * the intent. onCreate reads them, builds the views, then requests the detail on an io thread and
 * handles the reply on the main thread. A successful reply stores qrcodeDetailBean, which
 * updateView, shareTask, share and the share button all read. When the share flag is set, the
 * share board opens as soon as the detail has loaded.
 */
package com.obrovex.android.task;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.QRCodeUserTask;
import com.obrovex.android.request.bean.QrcodeDetailBean;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.views.CommonPopupWindow;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MyQrcodeDetailActivity extends BaseActivity{
    private TextView shareBtn;

    public static void open(Context mContext, String qrcodeId, boolean share){
        Intent intent = new Intent(mContext, MyQrcodeDetailActivity.class);
        intent.putExtra("qrcodeId", qrcodeId);
        intent.putExtra("share", share);
        // This flag lets callers start the screen from a non-Activity context. Only the id and the
        // share choice are put in the intent; the detail is loaded by the screen itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Read from the "qrcodeId" extra; a null or empty value makes getQrcodeDetail skip the request
     * entirely.
     */
    private String qrcodeId;
    /**
     * Read from the "share" extra with a default of false; when true, a successful load calls
     * share() automatically.
     */
    private boolean share;
    /**
     * Null until a successful reply with non-null data arrives; every share path checks it before
     * use.
     */
    private QrcodeDetailBean qrcodeDetailBean;
    private UMShareAPI umShareAPI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView must run before the request, because updateView writes into
        // infoLayout and other views that initView sets up.
        initData();
        initView();
        getQrcodeDetail();
    }

    private void initData() {
        if (getIntent() != null){
            qrcodeId = getIntent().getStringExtra("qrcodeId");
            share = getIntent().getBooleanExtra("share", false);
            // umShareAPI is only assigned inside this branch, so it stays null when there is no
            // intent.
            umShareAPI = UMShareAPI.get(this);
        }
    }
    private View infoLayout;

    private void initView() {
        setContentView(R.layout.activity_my_qrcode_detail);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        infoLayout = findViewById(R.id.info_layout);
        shareBtn = findViewById(R.id.share_tv2);
        // Tapping before the detail has loaded, or after a failed load, shows an error toast
        // instead of the popup.
        shareBtn.setOnClickListener(v -> {
            if (qrcodeDetailBean == null){
                showToast("发生错误，请稍后再试");
            }else {
                openQrcodeView();
            }
        });

    }

    /**
     * Shows a full-width popup at the bottom of the screen with the rest of the window dimmed to
     * level 0.5. Each of the five icons passes one platform to shareTask: icons 0–3 go to WeChat
     * moments, WeChat, QQ and Sina, and icon 4 goes to GENERIC.
     */
    private void openQrcodeView(){
        View menuView = View.inflate(this, R.layout.share_qrcode_view, null);
        CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this)
                .setView(menuView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(true)
                .setBackGroundLevel(0.5f)
                .create();
        popupWindow.showAtLocation(findViewById(R.id.share_tv2), Gravity.BOTTOM, 0,0);
        getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuView.findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        menuView.findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(SHARE_MEDIA.WEIXIN);
            }
        });
        menuView.findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(SHARE_MEDIA.QQ);
            }
        });
        menuView.findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(SHARE_MEDIA.SINA);
            }
        });
        menuView.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(SHARE_MEDIA.GENERIC);
            }
        });
    }
    /**
     * Does nothing while qrcodeDetailBean is null. GENERIC does not open any share UI; it copies
     * the share link to the clipboard and toasts. Other platforms share a web link whose title is
     * the QR code name, not the share title that share() uses.
     */
    public void shareTask(SHARE_MEDIA media){
        if (qrcodeDetailBean != null){
            if (media.equals(SHARE_MEDIA.GENERIC)){
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("Label", qrcodeDetailBean.getShareLink()));
                Toast.makeText(this, "分享链接复制成功，可以发给朋友们了。", Toast.LENGTH_SHORT).show();
            }else {
                UMWeb web = new UMWeb(qrcodeDetailBean.getShareLink());
                web.setTitle(qrcodeDetailBean.getQrcodeName());
                web.setDescription(qrcodeDetailBean.getShareDesc());
                web.setThumb(new UMImage(this, R.drawable.share_logo));
                new ShareAction(this).withMedia(web).setPlatform(media).setCallback(umShareListener).share();
            }
        }
    }
    private static final int MY_PERMISSIONS_REQUEST_CALL_WRITE = 2;
    private String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Sends a claim request for qrcodeId. A successful response toasts and opens MyTaskActivity;
     * otherwise the server's message from getRm() is toasted. The progress dialog is hidden on
     * either terminal event, onError or onComplete.
     */
    private void taskTask(){
        showToast("正在认领任务...");
        RequestFactory.getInstance().api().takeTaskPromo(qrcodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.isSuccess()){
                            showToast("恭喜您，认领成功");
                            MyTaskActivity.open(MyQrcodeDetailActivity.this);
                        }else {
                            Toast.makeText(MyQrcodeDetailActivity.this, baseResponse.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(MyQrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
    /**
     * Stays null until Glide delivers the QR image through bitmapTarget.
     */
    private Bitmap qrBitmap;

    /**
     * Keeps the loaded bitmap in qrBitmap as well as showing it in qrcode_iv. A null bitmap is
     * ignored.
     */
    private SimpleTarget bitmapTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            if (bitmap != null){
                qrBitmap = bitmap;
                ImageView qrcodeIV = findViewById(R.id.qrcode_iv);
                qrcodeIV.setImageBitmap(qrBitmap);
            }
        }
    };
    /**
     * Replaced on each updateView; the adapter reads this field directly, so the list shows
     * whatever it holds at the time getView runs.
     */
    private List<QRCodeUserTask> list;
    private ListView listView;
    /**
     * Does nothing while qrcodeDetailBean is null. Text fields are filled at once, but the QR
     * image arrives later through the asynchronous Glide load.
     */
    private void updateView(){
        if (qrcodeDetailBean != null){
            ((TextView)infoLayout.findViewById(R.id.name_tv)).setText(qrcodeDetailBean.getQrcodeName());
            ((TextView)infoLayout.findViewById(R.id.price_tv)).setText(qrcodeDetailBean.getQrcodePriceDesc());
            ImageView qrcodeIV = findViewById(R.id.qrcode_iv);
            // Glide delivers the bitmap to bitmapTarget, which both stores it and sets it on
            // qrcode_iv; nothing is drawn until that callback runs.
            Glide.with(this).load(qrcodeDetailBean.getQrcodeImgUrl()).asBitmap().into(bitmapTarget);
            new SetTaskType(qrcodeDetailBean.getTaskType(), (ImageView) findViewById(R.id.task_type_iv3)).invoke();
            ((TextView)findViewById(R.id.num_tv)).setText("认领数/完成数/剩余数: " + qrcodeDetailBean.getTakenCount()
                    + "/" + qrcodeDetailBean.getCompletedCount()+ "/" + qrcodeDetailBean.getRemainingTasks());
            ((TextView)findViewById(R.id.create_date_tv2)).setText("推广时间: "+ qrcodeDetailBean.getCreatedOn());
            TextView dateTV = ((TextView)findViewById(R.id.date_tv));
            // A null end date shows a fixed word in place of a date.
            if (qrcodeDetailBean.getTaskEndDate() == null){
                dateTV.setText("永久");
            }else {
                dateTV.setText(qrcodeDetailBean.getTaskEndDate());
            }
            list = qrcodeDetailBean.getCompletUsers();
            listView = findViewById(R.id.user_list_view);
            // Assigning the adapter here makes the list rebind from the freshly set list field.
            listView.setAdapter(listAdapter);
        }

    }

    /**
     * Only getCount and getView carry real data; getItem always returns null and getItemId always
     * returns 0.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list from the reply gives zero rows instead of a crash.
            return (list == null ? 0 : list.size());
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
            // Reuses a recycled row when one is given and inflates qrcode_user_item only when
            // convertView is null; child views are looked up again on every call.
            if (convertView == null){
                convertView = View.inflate(MyQrcodeDetailActivity.this, R.layout.qrcode_user_item, null);
            }
            QRCodeUserTask bean = list.get(position);
            TextView userNameTV = convertView.findViewById(R.id.user_name_tv);
            TextView doneCountTV = convertView.findViewById(R.id.done_count_tv);
            TextView orderTV = convertView.findViewById(R.id.order_tv);
            // Rank is 1-based: position 0 shows "1", position 4 shows "5".
            orderTV.setText((position+1)+"");
            userNameTV.setText(bean.getNickName());
            doneCountTV.setText("完成数:  "+bean.getCompleteCount());
            // Loads the avatar as a circle using the application context, with default_avatar as
            // the fallback image.
            GlideUtil.loadCircleImage(
                    getApplicationContext(),
                    (ImageView) convertView.findViewById(R.id.user_avarta),
                    bean.getAvatarUrl(),
                    R.drawable.default_avatar);
            return convertView;
        }
    };

    /**
     * Shared by shareTask and share(). A result shows a success toast; an error shows a failure
     * toast and logs the throwable's message under tag "err". Start and cancel are ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(MyQrcodeDetailActivity.this, "推广成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(MyQrcodeDetailActivity.this, "推广失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err","" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * A null or empty id returns before any request, so the screen keeps its empty layout and the
     * share button only toasts.
     */
    private void getQrcodeDetail(){
        if (TextUtils.isEmpty(qrcodeId)){
            return;
        }
        showToast("正在加载详情...");
        RequestFactory.getInstance().api().getQrcodeDetail(qrcodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<QrcodeDetailBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<QrcodeDetailBean> response) {
                        // On a failed response, the server's message from getRm() is toasted and
                        // qrcodeDetailBean keeps its previous value.
                        if (response.isSuccess()){
                            qrcodeDetailBean = response.getData();
                            // A successful response with no data is treated as a load failure, and
                            // the method returns before updateView.
                            if (qrcodeDetailBean == null){
                                Toast.makeText(MyQrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            updateView();
                            // The automatic share runs only after updateView, so the share board
                            // opens over an already filled screen.
                            if (share){
                                share();
                            }
                        }else {
                            Toast.makeText(MyQrcodeDetailActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hiding the dialog in both onError and onComplete covers every way the
                        // stream can end.
                        hideProgressDialog();
                        Toast.makeText(MyQrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Opens Umeng's share board limited to four platforms (WeChat moments, WeChat, QQ and Sina),
     * with no clipboard option. The title comes from getShareTitle, while shareTask uses
     * getQrcodeName. Nothing happens while qrcodeDetailBean is null.
     */
    private void share(){
        if (qrcodeDetailBean != null){
            String desc = qrcodeDetailBean.getShareDesc();
            UMWeb web = new UMWeb(qrcodeDetailBean.getShareLink());
            web.setTitle(qrcodeDetailBean.getShareTitle());
            web.setDescription(desc);
            web.setThumb(new UMImage(this, R.drawable.share_logo));
            new ShareAction(this)
                    .withMedia(web)
                    .setDisplayList(
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.QQ,
                            SHARE_MEDIA.SINA)
                    .setCallback(umShareListener)
                    .open();
        }
    }

}

/*
 * Base activity that other screens extend for shared behaviour: the status bar colour, analytics
 * pause and resume hooks, the keyboard, the progress dialog and toasts, sharing, and saving
 * pictures. Server responses passed to checkPopup pick one of two popups; the task popup closes
 * itself after a delay and then shows a level-up popup from the same stored response. The
 * registration popup leads into a rotating image popup whose ads cycle every five seconds until it
 * is closed or the activity is destroyed. The field popupWindowDismised is shared between that
 * popup's close button and the rotation loop.
 */
package com.obrovex.android.base;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.qq.e.comm.util.StringUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.obrovex.android.R;
import com.obrovex.android.activity.NormalWebViewActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.Downloader;
import com.obrovex.android.request.bean.PopupBean;
import com.obrovex.android.utils.UrlJumpUtil;
import com.obrovex.android.views.CommonPopupWindow;
import com.obrovex.android.views.ZjProgressDialog;
import com.obrovex.android.views.slide.SlideBackActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

/**
 * 类描述：基类
 */
public class BaseActivity extends SlideBackActivity {
    /**
     * Set from outside through setDownloader; onActivityResult uses it only when it is non-null,
     * to finish an install.
     */
    private Downloader downloader;

    //显示弹窗开始
    private int hb_type=0;
    /**
     * The last response given to checkPopup; showTaskView reads its level info when its delayed
     * dismissal runs, so it must be stored before the task popup is shown.
     */
    private BaseResponse response;
    //显示弹窗结束


    /**
     * 保存图片时申请的存储权限
     */
    protected String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private CommonPopupWindow popupWindow;
    private ZjProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The status bar is coloured right after the base setup, so a subclass's getStatusBarColor
        // override is already in effect here.
        setWindowStatusBarColor();

        initGetui();


    }

    private void initGetui() {
    }

    //获取状态栏颜色
    protected int getStatusBarColor() {
        // Subclasses override this; only R.color.white changes the result of
        // setWindowStatusBarColor, and any other value ends up as mainRed.
        return R.color.mainRed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent resume and pause calls are paired across onResume and onPause so each
        // visible period of the activity is recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results come back through activity results, so they are forwarded to UMShareAPI
        // before the install check.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // The APK install resumes only on RESULT_OK for the downloader's own request code, and
        // only if setDownloader was called before the install screen was opened.
        if (resultCode == RESULT_OK && requestCode == Downloader.INSTALL_REQUEST_CODE && downloader != null) { // 新版本安装
            downloader.installAPK();
        }
    }

    //隐藏软键盘
    protected void hideKeyboard(View v) {
        // Any failure, such as a view with no window token, is swallowed so hiding the keyboard
        // never breaks the caller.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    //显示软键盘
    protected void showKeyboard(EditText view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        } catch (Exception e) {

        }
    }

    //设置状态栏颜色
    private void setWindowStatusBarColor() {
        try {
            // On API 23 and up, a white colour gets a white bar with dark icons through
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, and the method returns so the branch below is
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getStatusBarColor() == R.color.white) {
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(getStatusBarColor()));
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //设置状态栏颜色
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // On API 21 and 22, or when the colour is not white, the bar is set to mainRed
                // whatever getStatusBarColor returned.
                window.setStatusBarColor(getResources().getColor(R.color.mainRed));
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Throwable throwable) {
            // Failures while styling the window are only logged, so onCreate still finishes.
            throwable.printStackTrace();
        }
    }

    protected void showProgressDialog(String content) {
        // The dialog is created lazily, and a second show call while it is open reuses the same
        // instance with new text.
        if (progressDialog == null) {
            progressDialog = new ZjProgressDialog(this);
        }
        progressDialog.show(content);
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            // Clearing the reference makes the next showProgressDialog build a fresh dialog.
            progressDialog = null;
        }
    }

    protected void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }


    //通过请求checkPopup 是否需要显示的弹窗
    public void checkPopup(BaseResponse result) {
        try{
            // The response is saved before the null check, so a later task popup can still find
            // its level info.
            response = result;
            BaseResponse.InfoBean taskinfo = result.getTaskinfo();
            if (taskinfo==null){
                return;
            }
            // A task info with an image gets the image popup; without one it gets the short
            // task-done popup.
            if (taskinfo.getImage()!=null){
                showArticelDetailPopupView(taskinfo);
            }else{
                showTaskView(taskinfo);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }
    /**
     * Full-width popup with a 0.5 background dim that outside touches do not close; the text
     * fields come from the desc and content values of the info bean.
     */
    protected void showArticelDetailPopupView(BaseResponse.InfoBean bean){
        View popupView = View.inflate(this, R.layout.article_popup_window, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false)
                .setBackGroundLevel(0.5f)
                .create();
        ImageView bgIv=popupView.findViewById(R.id.bg_image_iv);
        TextView hanshuiTv=popupView.findViewById(R.id.hanshui_tv);
        TextView jcTv=popupView.findViewById(R.id.jc_tv);
        TextView countTv=popupView.findViewById(R.id.count_tv);
        TextView titleTv=popupView.findViewById(R.id.title_tv);
        hanshuiTv.setText(bean.getDesc2());
        // Only the second description line is hidden when it is empty; the other text views keep
        // their place even when their text is blank.
        if (StringUtil.isEmpty(bean.getDesc2())){
            hanshuiTv.setVisibility(View.GONE);
        }
        jcTv.setText(bean.getDesc1());
        countTv.setText(bean.getDesc3());
        titleTv.setText(bean.getContent());
        Glide.with(getApplicationContext()).load(bean.getImage()).into(bgIv);

        // The background image and the go button do the same thing: they close the popup and then
        // open the bean's link.
        bgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                UrlJumpUtil.openUrl(getApplicationContext(),bean.getLink());
            }
        });
        popupView.findViewById(R.id.game_go_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                UrlJumpUtil.openUrl(getApplicationContext(),bean.getLink());
            }
        });

        // This button only closes the popup and opens nothing.
        popupView.findViewById(R.id.imageView16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    //显示任务完成弹窗
    protected void showTaskView(BaseResponse.InfoBean bean) {
        final View view = View.inflate(this, R.layout.task_done_window_view, null);
        ImageView iv = view.findViewById(R.id.bg_iv);
        // The animated background is a bundled drawable loaded through Glide, so it plays in the
        // ImageView.
        Glide.with(this).load(R.drawable.gifnew).into(iv);

        TextView tv1 = view.findViewById(R.id.desc1_tv);
        tv1.setText(bean.getDesc1());

        TextView tv2 = view.findViewById(R.id.desc2_tv);
        tv2.setText(bean.getDesc2());

        TextView tv3 = view.findViewById(R.id.desc3_tv);
        tv3.setText(bean.getDesc3());

        final CommonPopupWindow popupWindow=new CommonPopupWindow.Builder(this)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false)
                .create();
        // Shown 50 dp above the centre of the screen, with no dim and no close button; the delayed
        // task below is the only thing that closes it.
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER,0, -DensityUtil.dp2px(50));

        final Handler handler = new Handler();
        // After 1500 ms the popup closes and, if the stored response has level info, the level-up
        // popup follows. Errors are caught so a finished activity does not crash the handler.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    popupWindow.dismiss();
                    view.destroyDrawingCache();
                    if (response!=null && response.getLevelinfo()!=null){
                        showLevelUpPopup(response.getLevelinfo());
                    }
                }catch (Throwable t){
                    t.printStackTrace();
                }
            }
        }, 1500);
    }

    //显示等级提升弹窗
    protected void showLevelUpPopup(BaseResponse.InfoBean bean) {
        View popupView = View.inflate(this, R.layout.level_up_window_view, null);

        TextView tv1 = popupView.findViewById(R.id.desc1_tv);
        tv1.setText(bean.getDesc1());

        TextView tv2 = popupView.findViewById(R.id.desc2_tv);
        tv2.setText(bean.getDesc2());

        TextView tv3 = popupView.findViewById(R.id.desc3_tv);
        tv3.setText(bean.getDesc3());
        // Unlike the other popups, this one closes on an outside touch as well as through its
        // close button.
        final CommonPopupWindow popupWindow=new CommonPopupWindow.Builder(this)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .create();

        popupView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    /**
     * Returns the default display's width in pixels; for a 1080 by 1920 screen this is 1080.
     */
    public int getScreeWidthPix() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * activity and context are held in the click handlers. Every way of closing this popup also
     * starts showApliPayAnimationHB with adsInfo.
     */
    protected void showRegSucessView(final Activity activity , final Context context, final PopupBean popupBean, final List<PopupBean> adsInfo) {
        View view = View.inflate(this, R.layout.reg_success_window, null);
        final CommonPopupWindow popup = new CommonPopupWindow.Builder(this)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false)
                .setBackGroundLevel(0.5f)
                .create();
        ImageView bgIv = view.findViewById(R.id.bg_iv);
        // The background image is loaded with the passed context rather than with this activity.
        Glide.with(context).load(popupBean.getImage()).into(bgIv);
        //背景图点击事件
        bgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭当前弹窗
                popup.dismiss();
                //打开弹窗链接
                UrlJumpUtil.openUrl(context, popupBean.getLink());
                //支付宝红包动画显示流程
                showApliPayAnimationHB(activity, context, adsInfo);
            }
        });
        ImageView buttonBgIv = view.findViewById(R.id.reg_go_image);
        // The button is shown and clickable only when the bean has a button image; otherwise it
        // keeps the visibility from its layout.
        if (popupBean.getButton_image() != null) {
            Glide.with(context).load(popupBean.getButton_image()).into(buttonBgIv);
            buttonBgIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭当前弹窗
                    popup.dismiss();
                    //打开弹窗链接
                    UrlJumpUtil.openUrl(context, popupBean.getLink());
                    //支付宝红包动画显示流程
                    showApliPayAnimationHB(activity, context, adsInfo);
                }
            });

            buttonBgIv.setVisibility(View.VISIBLE);
        }
        // The close button skips the link but still starts the rotating ad popup.
        view.findViewById(R.id.imageView16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                //支付宝红包动画显示流程
                showApliPayAnimationHB(activity, context, adsInfo);
            }
        });

        popup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Shared default callback: a toast on success, and a toast plus a log line on error; cancel
     * and start do nothing.
     */
    protected UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(), "分享成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            // The empty-string prefix makes a null message print as "null" instead of failing.
            Log.e("err", "" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    //显示支付宝红包动画
    protected void showApliPayAnimationHB(final Activity activity, final Context context, final List<PopupBean> adsInfo) {
        //三星渠道不显示支付宝红包，没有红包数据也不显示
        if (Config._Channel.equalsIgnoreCase("sanxing") || adsInfo == null) {
            return;
        }
        try {
            // The popup needs a focused view in the window to anchor to, so nothing is shown when
            // the window has no current focus.
            if (adsInfo.size() > 0 && getApplicationContext() != null && getWindow()!=null && getWindow().getCurrentFocus()!=null) {
                View view = View.inflate(this, R.layout.alipay_hb_view, null);
                final ImageView bgIv = view.findViewById(R.id.hb_bg_iv);
                ImageView closeIv = view.findViewById(R.id.imageView17_close);
                final CommonPopupWindow popup = new CommonPopupWindow.Builder(this)
                        .setView(view)
                        .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOutsideTouchable(false)
                        .setBackGroundLevel(1f)
                        .create();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int bottomH = 250;
                // Screens up to 1280 pixels tall put the popup 200 px above the bottom instead of
                // 250; for example 1280 gives 200 and 1920 gives 250.
                if (dm.heightPixels <= 1280) {
                    bottomH = 200;
                }
                if (!popup.isShowing()) {
                    popup.showAtLocation(this.getWindow().getCurrentFocus(), Gravity.BOTTOM | Gravity.RIGHT, 0, bottomH);

                    closeIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                            // Setting this flag stops the rotation: the next switchAlipayHB call
                            // sees it and posts no further step. Nothing in this class sets it
                            // back to false.
                            popupWindowDismised = true;
                        }
                    });

                    //开始轮播广告列表
                    switchAlipayHB(bgIv, adsInfo, 0);
                }
            }

        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    private void openAlipayPage() {
        String url = "http://un.host.example/yn/alipay.html?l1=ma&l2=jczx";
        // The phone number is added as the p query parameter only when user info and its phone are
        // both present.
        if (Config._userInfo != null && Config._userInfo.getPhone() != null) {
            url = url + "&p=" + Config._userInfo.getPhone();
        }
        NormalWebViewActivity.open(getApplicationContext(), url);
    }

    private boolean popupWindowDismised = false;

    //轮播支付宝红包广告
    //adsInfo 广告数据,curPosition当前广告位置
    public void switchAlipayHB(final ImageView iv, final List<PopupBean> adsInfo, final int curPosition) {
        boolean isActivityDestroyed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // isDestroyed exists only from API 17, so on older devices this check counts the
            // activity as alive.
            isActivityDestroyed = isDestroyed();
        }
        if (adsInfo != null && adsInfo.size() > 0 && !isActivityDestroyed && !popupWindowDismised && getApplicationContext() != null) {
            final Handler handler = new Handler();
            final int nextPosition;
            final int adIndex;
            // The index wraps: with 3 ads the positions run 0, 1, 2, then 3 maps to ad 0 with next
            // position 1, so the cycle repeats.
            if (curPosition >= adsInfo.size()) {
                adIndex = 0;
                nextPosition = 1;
            } else {
                adIndex = curPosition;
                nextPosition = curPosition + 1;
            }
            final PopupBean bean = adsInfo.get(adIndex);
            Glide.with(this).load(bean.getImage()).into(iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlJumpUtil.openUrl(getApplicationContext(), bean.getLink());
                }
            });

            // Each step makes a new Handler on the calling thread and posts one delayed step, so
            // only one step of the loop is pending at a time.
            handler.postDelayed(new Runnable() {
                public void run() {
                    switchAlipayHB(iv, adsInfo, nextPosition);

                }
            }, 5000);
        }

    }


    protected void share(SHARE_MEDIA type) {
        // A logged-out user gets an empty code, so the link ends at the bare invite path.
        String content = getCodeUrl(Config._isLogin ? Config._userInfo.getPromo_code() : "");

        // GENERIC means copy to the clipboard: only the invite link is copied, a toast confirms
        // it, and no chooser opens.
        if (type.equals(SHARE_MEDIA.GENERIC)) {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", content);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "分享链接复制成功，可以发给朋友们了。", Toast.LENGTH_SHORT).show();
            return;
        }

        // The amount comes from generateRandom(30,100), so it is between 30 and 99 and changes on
        // each share.
        String shoutu = "听说有人在【好看头条】里赚了" + generateRandom(30,100) + "元，更有百万奖金瓜分，快跟我一起来.";
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        // The shared text is the random-amount line, a newline, then the invite link.
        content = shoutu + "\n" + content;
        textIntent.putExtra(Intent.EXTRA_TEXT, content);
        textIntent.putExtra(Intent.EXTRA_SUBJECT, "天亦有情天亦老，现金福利不能少");
        startActivity(Intent.createChooser(textIntent, "天亦有情天亦老，现金福利不能少"));
    }

    protected void showShoutuShareView(SHARE_MEDIA mediaType) {
        View shoutuContent = findViewById(R.id.shoutu_content);
        shoutuContent.setVisibility(View.VISIBLE);
        // Unlike share, this reads the promo code without checking Config._isLogin, so a user info
        // object must already exist.
        String content = getCodeUrl(Config._userInfo.getPromo_code());
        String typeName = mediaType.toString();
        //这里显示扫码
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The QR code is 200 px and encodes the invite link plus a media parameter; for example a
        // code of abc shared to WEIXIN encodes the invite path, abc, then ?media=WEIXIN.
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(content + "?media=" + typeName, 200);
        // The bitmap is turned into PNG bytes so Glide can load it from memory into qrcode_iv.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        Glide.with(this).load(baos.toByteArray()).asBitmap().into((ImageView) shoutuContent.findViewById(R.id.qrcode_iv));
    }

    protected UMShareListener getUmShareListener() {
        return umShareListener;
    }

    /**
     * Opens the system text chooser with the random-amount line and a trailing newline; no invite
     * link is added, and share_media does not change what is sent.
     */
    protected void showShoutuShareView(SHARE_MEDIA share_media, View shoutuView, UMShareListener shareListener) {

        if (shareListener == null) {
            shareListener = umShareListener;
        }

        shoutuView.buildDrawingCache();

        int price = generateRandom(30, 100);
        String shoutu = "听说有人在【好看头条】里赚了" + price + "元，更有百万奖金瓜分，快跟我一起来.";
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        shoutu = shoutu + "\n";
        textIntent.putExtra(Intent.EXTRA_TEXT, shoutu);
        textIntent.putExtra(Intent.EXTRA_SUBJECT, "天亦有情天亦老，现金福利不能少");
        startActivity(Intent.createChooser(textIntent, "天亦有情天亦老，现金福利不能少"));

    }

    @NonNull
    protected String getCodeUrl(String code) {
        // The promo code is appended after the invite path as is, with no encoding.
        return "http://news.app.example/invite/" + code;
    }

    @NonNull
    protected String getLuckyCodeUrl(String code) {
        return "http://news.app.example/invite_lucky/" + code;
    }

    /**
     * Returns a value from the smaller argument up to but not including the larger one, in either
     * argument order; for (30,100), nextInt(70) gives 0 to 69, plus 30 gives 30 to 99.
     */
    public int generateRandom(int numbera, int numberb) {
        if (numbera > numberb) {
            return new Random().nextInt(numbera - numberb) + numberb;
        } else {
            return new Random().nextInt(numberb - numbera) + numbera;
        }

    }

    /**
     * 保存图片到相册
     *
     * @param bmp 图片
     * @return 是否保存成功
     */
    protected boolean savePicToAlbum(Bitmap bmp) {
        // On API 23 and up without the write permission, the request is made with code 321 and
        // false is returned at once, so the caller has to call again after the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(BaseActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(BaseActivity.this, permissions, 321);
                return false;
            }
        }
        if (bmp == null) {
            return false;
        }
        try {
            showToast("正在保存图片到相册");
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Pictures go into a jiucaizixun folder at the root of external storage, which is
            // created if it does not exist.
            File dirFile = new File(dirPath + "/jiucaizixun/");
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // The timestamp in the file name keeps each save from overwriting an earlier one.
            String fileName = "jiucai_" + System.currentTimeMillis() + ".jpg";
            File imageFile = new File(dirFile, fileName);
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            try {
                FileOutputStream os = new FileOutputStream(imageFile);
                // The result of the JPEG compress at quality 90 decides the return value; the
                // stream is still closed and the file still registered even if it is false.
                boolean isCompress = bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
                os.flush();
                os.close();
                // The file is added to the MediaStore and a media scan is broadcast so the gallery
                // shows it without waiting for a rescan.
                MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), fileName, null);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(imageFile);
                intent.setData(uri);
                sendBroadcast(intent);
                if (isCompress) {
                    showToast("图片保存到相册成功");
                    return true;
                } else {
                    showToast("保存异常,请稍后再试");
                    return false;
                }

            } catch (Throwable t) {
                // Failures in writing or registering are reported with the same toast as other
                // errors, and the method falls through to return false.
                showToast("保存异常,请稍后再试");
                t.printStackTrace();
            }
        } catch (Throwable t) {
            showToast("保存异常,请稍后再试");
            t.printStackTrace();
        }
        return false;
    }

}

/*
 * Hosts a web page or a shareable mini-game screen inside a BaseWebview, chosen by which intent
 * extras it was started with. A plain "url" extra loads the page; portal-host URLs are loaded with
 * extra headers and get a JavaScript bridge, and they are reloaded on every resume. A "gameUrl"
 * extra hides the page chrome and shows a QR-code share popup instead. For one specific news host
 * and marker, a circular progress timer and an API-fed ad banner are added, and the timer records
 * a reward event once when it fills. Sharing uses the Umeng share SDK, and the shared flag links
 * the share callback to onResume.
 */
package com.obrovex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.BaseWebview;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.Downloader;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.DetailListBean;
import com.obrovex.android.utils.AdUtil;
import com.obrovex.android.utils.EventUtil;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.utils.NormalWebViewJsUtil;
import com.obrovex.android.views.CommonPopupWindow;
import com.obrovex.android.views.RatioImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NormalWebViewActivity extends BaseActivity {

    /**
     * Page address from the "url" extra; it is null when the activity was started through
     * openGameTask.
     */
    private String url;
    private BaseWebview webview;
    private View shareViewBtn;
    private View shareView;
    private ImageView shareIv;
    /**
     * Game type from the "game" extra, defaulting to 0; showShareView uses 0 for one description
     * text and any other value for the second.
     */
    private int game;
    /**
     * When non-null, the activity runs in game mode: the top bar and share button are hidden and
     * the QR popup encodes this address instead of url.
     */
    private String gameUrl;

    public static void open(Context context, String url) {
        openNewTask(context, url);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context, such as an
     * application context.
     */
    public static void openNewTask(Context context, String url) {
        Intent intent = new Intent(context, NormalWebViewActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets no "url" extra, so url stays null and nothing is loaded into the web view; only the QR
     * popup is shown.
     */
    public static void openGameTask(Context context, int type, String url) {
        Intent intent = new Intent(context, NormalWebViewActivity.class);
        intent.putExtra("game", type);
        intent.putExtra("gameUrl", url);
        context.startActivity(intent);
    }

    private CommonPopupWindow popupWindow;
    private Downloader downloadAPK;
    private UMShareAPI umShareAPI;
    /**
     * Guards the reward event so the full-progress branch of the timer runs its side effects once.
     */
    private boolean owned = false;
    private CircleProgressView circleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("onCreate", "onCreate");
        // The share API instance is obtained before super.onCreate, so it is ready before any
        // base-class setup runs.
        umShareAPI = UMShareAPI.get(this);
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            game = getIntent().getIntExtra("game", 0);
            gameUrl = getIntent().getStringExtra("gameUrl");
        }
        setContentView(R.layout.activity_normalwebview);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through web history first and closes the screen only when there is no
                // earlier page.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else finish();
            }
        });
        webview = findViewById(R.id.webview);
        webview.initView();
        webview.getSettings().setDomStorageEnabled(true);
        if (isPortalUrl(url)) {
            // The JavaScript bridge is attached only for portal hosts, so pages on other hosts get
            // no access to it.
            webview.addJavascriptInterface(new NormalWebViewJsUtil(this, url), "jczxgame");
        }
        webview.setListener(new BaseWebview.BaseWebViewListener() {
            @Override
            public void onLoadStart() {
                hideProgressDialog();
            }

            @Override
            public void onReceivedTitle(String title) {
                ((TextView) findViewById(R.id.title_tv)).setText(title);
                // Counts a video view only for the one host carrying the qid marker, the same pair
                // that turns on the red-packet timer below.
                if (url.contains("mini.eastday.com") && url.contains("qid02523")) {
                    EventUtil.recordUserEvent("VIEW_VIDEO");
                }
            }

            @Override
            public void onDestroy() {
                // The web view's own destroy callback also closes the activity.
                finish();
            }

            @Override
            public void onLoadFinished() {

            }
        });
        // An empty or missing url leaves the web view blank; portal URLs go through reloadUrl so
        // they carry the app header and, when logged in, the token.
        if (!TextUtils.isEmpty(url)) {
            if (isPortalUrl(url)) {
                Log.d("reloadUrl", "reloadUrl");
                reloadUrl();
            } else webview.loadUrl(url);
        }
        shareViewBtn = findViewById(R.id.normal_share_btn);
        shareViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("normal_share_btn", url);
                // Game pages open the QR popup instead of the share panel: the jcDouble or jcGuess
                // markers use game type 0, and morraGuess uses type 1.
                if (url.indexOf("jcDouble") != -1 || url.indexOf("jcGuess") != -1) {
                    showShareView(0);
                    return;
                } else if (url.indexOf("morraGuess") != -1) {
                    showShareView(1);
                    return;
                }
                String shareTitle = "听说有人在【好看头条】里赚了" + generateRandom(30, 100) + "元，更有百万奖金瓜分，快跟我一起来.";
                if (url.indexOf("jcDouble") != -1) {
                    List<String> list = new ArrayList<>();
                    list.add("【好看头条】我又成功把奖金翻了一倍！来比比手气？包你翻过瘾！");
                    list.add("【好看头条】惊现漏洞！收益一键就翻倍，不限次不限额！");
                    list.add("【好看头条】又一个有毒小游戏！老公半夜不睡觉手不安分就想翻！");
                    int num = generateRandom(0, 3);
                    if (num < 3) shareTitle = list.get(num);
                }
                // Any other page is shared as a web link whose description is the current page
                // title, or fixed fallback text when the title is null.
                UMWeb web = new UMWeb(url);
                web.setTitle(shareTitle);
                if (webview.getTitle() != null) {
                    web.setDescription(webview.getTitle());
                } else {
                    web.setDescription("天亦有情天亦老，现金福利不能少");
                }
                new ShareAction(NormalWebViewActivity.this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                        .setCallback(umShareListener).open();
            }
        });
        findViewById(R.id.image_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View hbView = findViewById(R.id.circle_hb_view);
        circleView = findViewById(R.id.circleView);
        circleView.setSeekModeEnabled(false);
        // Each tick reads the progress, adds 1 and reschedules itself 600 ms later while the value
        // read is below 100. If the view reports values as set, a timer starting at 0 takes about
        // 100 ticks, roughly a minute, before the else branch records the reward event and hides
        // the red-packet view.
        runnable = new Runnable() {
            @Override
            public void run() {
                float value = circleView.getCurrentValue();
                circleView.setValue(value + 1);
                circleView.setShowBlock(false);
                if (value < 100) {
                    validScoll();
                } else {
                    if (!owned) {
                        owned = true;
                        EventUtil.rocordHanshuiEvent(NormalWebViewActivity.this, 12, 0);
                        hbView.setVisibility(View.GONE);
                    }
                }
            }
        };
        // The runnable must already be assigned before validScoll posts it, which is why this
        // block comes after the one above.
        if (url != null && url.contains("mini.eastday.com") && url.contains("qid02523")) {
            hbView.setVisibility(View.VISIBLE);
            validScoll();
            loadAd();
        }
        if (gameUrl != null) {
            shareViewBtn.setVisibility(View.GONE);
            findViewById(R.id.top_bar).setVisibility(View.GONE);
            // The popup is anchored to the window through top_bar, so it is posted with a delay to
            // let the activity window finish attaching before it is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShareView(game);
                }
            }, 1000);
        }
        // On this one build channel the red-packet view is always hidden, even if the block above
        // showed it.
        if (Config._Channel.equalsIgnoreCase("sanxing")) {
            hbView.setVisibility(View.GONE);
        }
    }

    /**
     * Tick task for the progress timer. It is null until onCreate assigns it, and onDestroy
     * removes it from the handler.
     */
    Runnable runnable = null;

    /**
     * Fetches one ad on an IO thread and handles the result on the main thread. Failed responses
     * and errors are ignored, so the ad layout simply stays hidden.
     */
    private void loadAd() {
        RequestFactory.getInstance().api().getDetailAd().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<DetailListBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<DetailListBean> response) {
                        if (response.isSuccess()) {
                            DetailListBean detailListBean = response.getData();
                            TextView textTv = findViewById(R.id.text_tv);
                            final RatioImageView imageIv = findViewById(R.id.image_iv);
                            // The image keeps the ad's aspect ratio, for example 600 by 300 gives
                            // a ratio of 2.0.
                            float ratio = (float) detailListBean.getWidth() / (float) detailListBean.getHeight();
                            Log.e("rrr", "ratio:" + ratio);
                            imageIv.setRatio(ratio);
                            imageIv.setVisibility(View.VISIBLE);
                            GlideUtil.loadCrossfadeImage(NormalWebViewActivity.this, imageIv, detailListBean.getUrl(), 0);
                            // The show callback fires as soon as the image is bound, before the
                            // layout is made visible.
                            AdUtil.adCallback(NormalWebViewActivity.this, detailListBean.getShowCallback());
                            imageIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A click hides the banner, reports the click callback and
                                    // opens the ad link in a new instance of this activity.
                                    findViewById(R.id.ad_layout).setVisibility(View.GONE);
                                    AdUtil.adCallback(NormalWebViewActivity.this, detailListBean.getClickCallback());
                                    NormalWebViewActivity.openNewTask(NormalWebViewActivity.this, detailListBean.getLink());
                                    EventUtil.recordUserEvent("AD_CLICK_API");
                                }
                            });
                            findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    findViewById(R.id.ad_layout).setVisibility(View.GONE);
                                }
                            });
                            EventUtil.recordUserEvent("AD_EXPOSUE_API");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Created when the activity is constructed, so its runnables run on the main thread and may
     * touch views.
     */
    private Handler handler = new Handler();

    /**
     * Schedules one timer tick 600 ms from now; the runnable reschedules itself through this
     * method.
     */
    private void validScoll() {
        handler.postDelayed(runnable, 600);
    }

    /**
     * Returns false for a null URL or one with no host. The host is lower-cased with Locale.ROOT,
     * so the match ignores case in every locale. Only the exact portal host or a subdomain
     * matches, because of the leading dot in the suffix check.
     */
    private static boolean isPortalUrl(String pageUrl) {
        if (pageUrl == null) return false;
        String host = Uri.parse(pageUrl).getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("app-portal.example") || host.endsWith(".app-portal.example");
    }

    // Loads the page with the app marker and, when logged in and on the portal host, the user's bearer token
    private void reloadUrl() {
        // A fresh header map is built on every call, so a token that appears after login is picked
        // up on the next reload.
        Map<String, String> header = new HashMap<String, String>();
        header.put("app", "1");
        if (Config._userToken != null && isPortalUrl(url)) {
            header.put("Authorization", "Bearer " + Config._userToken);
        }
        webview.loadUrl(url, header);
    }

    boolean shared;

    @Override
    protected void onResume() {
        super.onResume();
        // The share listener sets shared; the toast is shown again on return from the share app,
        // and the flag is then cleared so it shows only once.
        if (shared) {
            Toast.makeText(this, "分享成功!", Toast.LENGTH_SHORT).show();
            shared = false;
        }

        // This checks the page currently shown but reloads the url field, so returning to any
        // portal page goes back to the page the activity was opened with, now with current
        // headers.
        if (isPortalUrl(webview.getUrl())) {
            reloadUrl();
        }
    }

    /**
     * Runs the share button's click handler directly, so the same URL-based choice between QR
     * popup and share panel applies.
     */
    public void showShareViewBtn() {
        shareViewBtn.callOnClick();
    }

    /**
     * The game parameter shadows the field of the same name and only chooses the description text.
     */
    public void showShareView(int game) {
        View menuView = View.inflate(this, R.layout.qrcode_share_jc, null);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(menuView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false)
                .setBackGroundLevel(0.5f)
                .create();
        // The QR code prefers gameUrl over url.
        String qrcodeUrl = url;
        if (gameUrl != null) {
            qrcodeUrl = gameUrl;
        }
        // When a user is logged in, the promo code is added unless one is already present. For
        // example, a URL ending "?a=1" gains "&prom_code=" plus the code, and one with no query
        // gains "?prom_code=" plus the code.
        if (Config._userInfo != null && !qrcodeUrl.contains("prom_code")) {
            if (qrcodeUrl.contains("?")) {
                qrcodeUrl += "&prom_code=" + Config._userInfo.getPromo_code();
            } else {
                qrcodeUrl += "?prom_code=" + Config._userInfo.getPromo_code();
            }
        }
        ImageView qrcodeIv = menuView.findViewById(R.id.qrcode_iv);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The QR bitmap is 200 px, compressed to PNG bytes and then loaded through Glide into the
        // image view.
        Bitmap bmp = QRCodeEncoder.syncEncodeQRCode(qrcodeUrl, 200);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        Glide.with(this).load(os.toByteArray()).asBitmap().into(qrcodeIv);
        TextView nameTv = menuView.findViewById(R.id.name_tv);
        // Shows "@" followed by the user name, or "@" alone when no user is logged in.
        StringBuilder userDesc = new StringBuilder();
        userDesc.append("@");
        if (Config._userInfo != null) {
            userDesc.append(Config._userInfo.getName());
        }
        nameTv.setText(userDesc.toString());
        TextView descTv = menuView.findViewById(R.id.desc_tv);
        if (game == 0) {
            descTv.setText("快来玩好看头条翻过瘾游戏哦，超高中奖率谁玩谁知道！");
        } else {
            descTv.setText("邀您来玩猜拳游戏，经典游戏根本停不下来，快来加入我~");
        }
        shareView = menuView.findViewById(R.id.share_items);
        final View finalContentMenu = menuView.findViewById(R.id.content_l);
        menuView.findViewById(R.id.imageView16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // In game mode there is no page behind the popup, so closing it also closes the
                // activity.
                if (gameUrl != null) {
                    finish();
                }
            }
        });
        popupWindow.showAtLocation(findViewById(R.id.top_bar), Gravity.CENTER, 0, 0);
        menuView.findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShoutuShareView(SHARE_MEDIA.WEIXIN_CIRCLE, finalContentMenu, umShareListener);
            }
        });
        menuView.findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShoutuShareView(SHARE_MEDIA.WEIXIN, finalContentMenu, umShareListener);
            }
        });
        menuView.findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShoutuShareView(SHARE_MEDIA.QQ, finalContentMenu, umShareListener);
            }
        });
        menuView.findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShoutuShareView(SHARE_MEDIA.SINA, finalContentMenu, umShareListener);
            }
        });
        menuView.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the rendered content area, QR code and caption included, as a picture
                // using the view's drawing cache.
                finalContentMenu.buildDrawingCache();
                savePicToAlbum(finalContentMenu.getDrawingCache());
            }
        });
    }

    /**
     * Shared by the share panel and all QR-popup share buttons.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d("UMShareListener", "onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("UMShareListener", "onResult");
            Toast.makeText(NormalWebViewActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
            // Marks a completed share so onResume shows the success toast again when the user
            // returns.
            shared = true;
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(NormalWebViewActivity.this, "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", "" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.d("UMShareListener", "onCancel");
        }
    };

    @Override
    public void onBackPressed() {
        // The system back key follows the same history-first rule as the top bar's back button.
        if (webview.canGoBack()) webview.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The current page is reloaded each time the activity is paused, before the superclass
        // pause runs.
        webview.reload();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending timer tick, so it does not update views or record events after the
        // activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected int getStatusBarColor() {
        // Returns a color resource id, not a color value.
        return R.color.white;
    }
}

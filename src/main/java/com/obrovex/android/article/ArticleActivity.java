/*
 * Shows one article as a scrolling list: a header with title, author and date, then body rows of
 * text and images, an optional read-more row, section headers, recommended articles and ad rows
 * from several ad SDKs, with comment, favourite and share controls below. getList fills bean,
 * updateView copies its rows into lessList, and the single listAdapter renders each row by its
 * type, ad source and flags; load-more appends recommended rows through getCommentList. The ad
 * loaders build extra ad rows and splice them into lessList with mergeAdIntoArticleList. While the
 * user scrolls, runnable ticks every 250 ms to fill circleView, which can complete only after the
 * hot section has been rendered. Flags such as isFaving, paused, shared and cycleRunning carry
 * state between network callbacks, scroll callbacks and lifecycle methods.
 */
package com.obrovex.android.article;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hubcloud.adhubsdk.AdListener;
import com.hubcloud.adhubsdk.AdRequest;
import com.hubcloud.adhubsdk.AdView;
import com.hubcloud.adhubsdk.NativeAd;
import com.hubcloud.adhubsdk.NativeAdListener;
import com.hubcloud.adhubsdk.NativeAdResponse;
import com.hubcloud.adhubsdk.internal.nativead.NativeAdEventListener;
import com.hubcloud.adhubsdk.internal.nativead.NativeAdUtil;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.obrovex.android.R;
import com.obrovex.android.activity.NormalWebViewActivity;
import com.obrovex.android.ad.ADHTTPTask;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.request.bean.ArticleDetailBean;
import com.obrovex.android.request.bean.CommentBean;
import com.obrovex.android.request.bean.DetailListBean;
import com.obrovex.android.request.bean.IsfavBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.QaBean;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.AdUtil;
import com.obrovex.android.utils.DPIUtil;
import com.obrovex.android.utils.EventUtil;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.utils.UrlJumpUtil;
import com.obrovex.android.views.RatioImageView;
import com.obrovex.android.views.ScaleImageView;
import com.obrovex.android.views.ZJEditText;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the listener for every GDT native express ad request it starts, both the single in-row
 * ad created in getView and the batch created in refreshNativeAd, so onADLoaded and the other
 * callbacks below serve both.
 */
public class ArticleActivity extends BaseActivity implements NativeExpressAD.NativeExpressADListener{
    /**
     * Ad unit id for the adhub native feed ad; the same value also forms the suffix of the click
     * event name recorded when such a row is tapped.
     */
    public static final String AD_HUB_XXL = "6684";
    private static final int READ_TIME = 25000;
    public static String TAG = "ArticleActivity";

    /**
     * Opens the article with the favourite flag false and without the new-task flag.
     */
    public static void open(Context c, int articleId) {
        open(c, articleId, false, false);
    }

    /**
     * Stores the id under "arid" and the flag under "isfav", the keys initData reads back.
     * isNewTask adds FLAG_ACTIVITY_NEW_TASK, which the platform requires when c is not an
     * Activity, such as an application context.
     */
    public static void open(Context c, int articleId, boolean isFav, boolean isNewTask) {
        Intent intent = new Intent(c, ArticleActivity.class);
        intent.putExtra("arid", articleId);
        intent.putExtra("isfav", isFav);

        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }


        c.startActivity(intent);
    }

    /**
     * Read from the "arid" extra; 0 means the extra was absent, and getList then sends no request.
     */
    private int articleId;

    private View rootView;

    private RefreshLayout refreshLayout;
    private ListView listView;
    private View headerView;
    private ZJEditText sendEt;
    private View sendBtn;
    private ImageView favBtn;
    private View scaleImageLayout;
    private ScaleImageView scaleImageView;
    private View sendLayout;
    private View btnSubLayout;

    private CircleProgressView circleView;
    private ImageView hongbao_view;

    /**
     * Detail response set by getList; null until it arrives, so the share and comment buttons
     * check it before using it.
     */
    private ArticleDetailBean bean;

    private List<QaBean> list;

    /**
     * Starts from the launching extra, is overwritten by the detail response, and is toggled by
     * each successful fav request.
     */
    private boolean isFav = false;

    /**
     * Sent with every new comment; the backspace listener resets it to 0 and restores the default
     * hint once the input is empty.
     */
    private int referCid = 0;
    /**
     * Set by the favourite button before calling fav and cleared in fav's onError or onComplete,
     * so taps while a request is pending are ignored.
     */
    private boolean isFaving;

    private int screenHeight = 0;
    /**
     * A fifth of the screen height, set in initView; a root layout that shrinks or grows by more
     * than this is treated as the soft keyboard opening or closing.
     */
    private int keyHeight = 0;


    /**
     * Bitmap of the image last sent to the full-screen viewer, used by savePicToAlbum; it is only
     * replaced when the loaded drawable is a GlideBitmapDrawable, otherwise it keeps its earlier
     * value or stays null.
     */
    private Bitmap scaleImageBitmap;

    private UMShareAPI umShareAPI;

    /**
     * Paging cursor for load-more: first taken from the detail response, then replaced by each
     * recommended-list response.
     */
    private String offset;

    NativeExpressAD nativeExpressAD;

    private boolean animationDown = true;
    /**
     * Set when the read-more row is tapped; makes updateView show the full detail list instead of
     * only the rows whose hidden value is 0.
     */
    private boolean readMore = false;

    /**
     * Opens the link of the bean stored as the row's tag; a row with no tag or no link does
     * nothing.
     */
    private View.OnClickListener articleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArticleBean articleBean = (ArticleBean) v.getTag();
            if (articleBean != null && articleBean.getLink() != null) {
                UrlJumpUtil.openUrl(ArticleActivity.this, articleBean.getLink());
            }
        }
    };

    /**
     * Opens the comment page for the CommentBean stored as the clicked view's tag, and ignores
     * views with no tag.
     */
    private View.OnClickListener commentClickLisenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentBean commentBean = (CommentBean) v.getTag();
            if (commentBean != null) {
                ArticleCommentActivity.open(ArticleActivity.this, commentBean.getId());
            }
        }
    };

    /**
     * Receives the full image requested when a body image is tapped. It opens the viewer only if
     * the viewer is not already showing, calling reset on it before setting the new drawable.
     */
    private SimpleTarget bitmapTarget = new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(Drawable resource, GlideAnimation<? super Drawable> glideAnimation) {
            if (resource != null) {
                if (resource instanceof GlideBitmapDrawable) {
                    scaleImageBitmap = ((GlideBitmapDrawable) resource).getBitmap();
                }
                if (!scaleImageLayout.isShown()) {
                    scaleImageLayout.setVisibility(View.VISIBLE);
                    scaleImageView.reset();
                    scaleImageView.setImageDrawable(resource);
                }
            }
        }
    };

    /**
     * Rows the adapter renders, in display order; updateView fills it from bean, load-more appends
     * to it, and ad merges insert into it.
     */
    List<DetailListBean> lessList = new ArrayList<>();
    /**
     * Builds each row from its DetailListBean, choosing the layout by type, ad source, ad style
     * and flags. getItem returns null and getItemId 0, so the item click listener looks rows up in
     * lessList by position instead.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return lessList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("ResourceType")
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // adhub_xxl rows come from refreshAdHubNativeAd. They reuse the single-image article
            // layout with the ad's image, title and author, and register the ad response with
            // NativeAdUtil for this row view, which reports taps through onAdWasClicked.
            final DetailListBean detailListBean = lessList.get(i);
            if (detailListBean.getType().equals("adhub_xxl")) {
                if (convertView != null) {
                    int id = convertView.getId();
                    if (id != R.layout.article_item_single) {
                        convertView = null;
                    }
                }
                if (convertView == null) {
                    convertView = View.inflate(getApplicationContext(), R.layout.article_item_single, null);
                }


                TextView tvAuthor = convertView.findViewById(R.id.author_tv);
                ImageView ivImage = convertView.findViewById(R.id.ivSingle);
                TextView tvTitle = convertView.findViewById(R.id.titleTv);
                tvTitle.setText(detailListBean.getTitle());
                if (detailListBean.getAuthor() != null) {
                    tvAuthor.setText(detailListBean.getAuthor());
                }
                GlideUtil.loadCrossfadeImage(getApplicationContext(), ivImage, detailListBean.getImg_link(), 0);

                // A tap records a click event suffixed with AD_HUB_XXL; leaving the app needs no
                // handling here.
                NativeAdUtil.registerTracking(detailListBean.getResponse(), convertView, new NativeAdEventListener() {
                    @Override
                    public void onAdWasClicked() {
                        EventUtil.recordUserEvent("AD_CLICK_"+AD_HUB_XXL);
                    }

                    @Override
                    public void onAdWillLeaveApplication() {

                    }
                });
            } else if (detailListBean.getType() != null && detailListBean.getType().equals("gdt_xxl")) {
                // gdt_xxl rows come from onADLoaded when it receives more than one ad. A view can
                // have only one parent, so the ad view is detached from whatever container held it
                // before it is added here and rendered again.
                if (convertView != null) {
                    int id = convertView.getId();
                    if (id != R.layout.article_item_gdt) {
                        convertView = null;
                    }
                }
                if (convertView == null) {
                    convertView = View.inflate(getApplicationContext(), R.layout.article_item_gdt, null);
                }
                ViewGroup container = convertView.findViewById(R.id.gdt_ad_view);
                NativeExpressADView adView = detailListBean.getExpressADView();

                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                container.removeAllViews();
                container.addView(adView);
                adView.render();
            } else if (!detailListBean.isAd() && !detailListBean.isMore() && !detailListBean.isBack() && !detailListBean.isText() && !detailListBean.isImage()) {
                if (detailListBean.getType().equalsIgnoreCase("recommend")) {
                    convertView = View.inflate(ArticleActivity.this, R.layout.article_detail_recommend_layou, null);
                    TextView titleTv = convertView.findViewById(R.id.title_tv);
                    titleTv.setText("相关阅读");
                } else if (detailListBean.getType().equalsIgnoreCase("hot")) {
                    convertView = View.inflate(ArticleActivity.this, R.layout.article_detail_recommend_layou, null);
                    TextView titleTv = convertView.findViewById(R.id.title_tv);
                    titleTv.setText("热门推荐");

                    // Rendering the hot header is what lets runnable push the reading progress
                    // past 90.
                    arriveHot = true;
                } else if (detailListBean.getType().equalsIgnoreCase("article")) {
                    // Style picks the layout: 3pic gives the three-image layout, any other style
                    // the single-image one. Whichever image views exist get the covers: ivSingle
                    // takes the first, otherwise iv1 to iv3 are filled only while covers remain,
                    // so two covers fill iv1 and iv2 and leave iv3 empty.
                    String style = detailListBean.getStyle();
                    int layoutId = R.layout.article_item_single;
                    if (style.equals("1smallpic")) {
                        layoutId = R.layout.article_item_single;
                    } else if (style.equals("3pic")) {
                        layoutId = R.layout.article_item_three;
                    }
                    convertView = View.inflate(ArticleActivity.this, layoutId, null);
                    TextView tvAuthor = convertView.findViewById(R.id.author_tv);
                    TextView tvTime = convertView.findViewById(R.id.time_tv);
                    TextView commentTv = convertView.findViewById(R.id.comment_tv);
                    ImageView ivSingle = convertView.findViewById(R.id.ivSingle);
                    ImageView iv1 = convertView.findViewById(R.id.iv1);
                    ImageView iv2 = convertView.findViewById(R.id.iv2);
                    ImageView iv3 = convertView.findViewById(R.id.iv3);
                    TextView tvTitle = convertView.findViewById(R.id.titleTv);
                    tvTitle.setText(detailListBean.getTitle());

                    tvAuthor.setText(detailListBean.getAuthor());
                    tvTime.setText(detailListBean.getPublish_time());
                    if (ivSingle != null && detailListBean.getCovers().size() > 0) {
                        GlideUtil.loadCrossfadeImage(ArticleActivity.this, ivSingle, detailListBean.getCovers().get(0).getUrl(), 0);
                    } else if (iv1 != null && detailListBean.getCovers().size() > 0) {
                        GlideUtil.loadCrossfadeImage(ArticleActivity.this, iv1, detailListBean.getCovers().get(0).getUrl(), 0);
                        if (iv2 != null && detailListBean.getCovers().size() > 1) {
                            GlideUtil.loadCrossfadeImage(ArticleActivity.this, iv2, detailListBean.getCovers().get(1).getUrl(), 0);
                        }
                        if (iv3 != null && detailListBean.getCovers().size() > 2) {
                            GlideUtil.loadCrossfadeImage(ArticleActivity.this, iv3, detailListBean.getCovers().get(2).getUrl(), 0);
                        }
                    }
                    View view = convertView.findViewById(R.id.top_iv);
                    view.setVisibility(View.GONE);

                    View adLogoIv = convertView.findViewById(R.id.ad_iv);
                    adLogoIv.setVisibility(detailListBean.isAd() ? View.VISIBLE : View.GONE);

                    View ignoreView = convertView.findViewById(R.id.ignore_iv);
                    ignoreView.setVisibility(View.GONE);
                    // Only the last row hides its bottom divider.
                    if (i == (lessList.size() - 1)) {
                        convertView.findViewById(R.id.bottom_divider_v).setVisibility(View.GONE);
                    }

                    // The bean goes into the tag so that articleClickListener can read its link.
                    convertView.setTag(detailListBean);
                    convertView.setOnClickListener(articleClickListener);

                }
            } else{
                // adhub banner rows: the first one inflates and loads a banner and caches the row
                // in adHubBannerView; every later call for an adhub banner row returns that cached
                // view, so the banner is requested only once per activity.
                if (detailListBean.isAd()&&detailListBean.getAdSource()!=null&&detailListBean.getAdSource().equalsIgnoreCase("adhub")&&detailListBean.getAdStyle().equalsIgnoreCase("banner")) {

                    if (adHubBannerView != null) {
                        return adHubBannerView;
                    }

                    if (convertView == null || convertView.getId() != R.layout.article_banner_adhub) {
                        convertView = View.inflate(ArticleActivity.this, R.layout.article_banner_adhub, null);
                        // finalConvertView lets the failure callback reach the row inflated for
                        // this request, even after convertView has been reassigned.
                        final View finalConvertView = convertView;

                        final AdView adView = convertView.findViewById(R.id.adView);
                        adView.setAdUnitId("6711");

                        adView.setAdListener(new AdListener(){
                            @Override
                            public void onAdLoaded() {
                                Log.i("adlog", "onAdLoaded");
                            }

                            @Override
                            public void onAdShown() {
                                Log.i("adlog", "onAdShown");
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                Log.i("adlog", "onAdFailedToLoad : " + i);

                                // fall back to a GDT banner
                                ViewGroup bannerView = finalConvertView.findViewById(R.id.gdt_ad_view);
                                BannerView gdtBannerView = getGDTBannerView();
                                bannerView.addView(gdtBannerView);
                                gdtBannerView.loadAD();
                            }

                            @Override
                            public void onAdLeftApplication() {
                                Log.i("adlog", "onAdLeftApplication");
                            }

                            @Override
                            public void onAdClosed() {
                                Log.i("adlog", "onAdClosed");
                            }

                            @Override
                            public void onAdOpened() {
                                Log.i("adlog", "onAdOpened");
                            }

                            @Override
                            public void onAdClicked() {
                                EventUtil.recordUserEvent("AD_CLICK_6711");

                                Log.i("adlog", "onAdClicked");
                            }
                        });

                        final AdRequest adRequest = new AdRequest.Builder().build();
                        // View.post runs the load later on the UI thread, outside getView, once
                        // the view is attached.
                        adView.post(new Runnable() {
                            @Override
                            public void run() {
                                adView.loadAd(adRequest);
                            }
                        });

                        adHubBannerView = convertView;
                    }

                } else if (detailListBean.isAd()&&detailListBean.getAdSource()!=null&&detailListBean.getAdSource().equalsIgnoreCase("gdt")) {
                    // GDT banner rows: each call creates a BannerView through getGDTBannerView,
                    // adds it to the row's gdt_ad_view container and starts loading it.
                    if (detailListBean.getAdStyle().equalsIgnoreCase("banner")) {
                        if (convertView != null) {
                            int id = convertView.getId();
                            if (id != R.layout.article_banner_gdt) {
                                convertView = null;
                            }
                        }

                        if (convertView == null) {
                            convertView = View.inflate(getApplicationContext(), R.layout.article_banner_gdt, null);
                        }
                        ViewGroup bannerView = convertView.findViewById(R.id.gdt_ad_view);
                        BannerView gdtBannerView = getGDTBannerView();
                        bannerView.addView(gdtBannerView);
                        gdtBannerView.loadAD();

                    } else {
                        // GDT native rows: hidden 0 means no ad has been requested for this row
                        // yet, so the row requests exactly one ad with this activity as listener
                        // and sets hidden to 1. onADLoaded stores a one-ad result in
                        // singleExpressAdView, and later renders of this row move that view into
                        // their container.
                        if (convertView != null) {
                            int id = convertView.getId();
                            if (id != R.layout.article_item_gdt) {
                                convertView = null;
                            }
                        }
                        if (convertView == null) {
                            convertView = View.inflate(getApplicationContext(), R.layout.article_item_gdt, null);
                        }
                        final ViewGroup container = convertView.findViewById(R.id.gdt_ad_view);
                        if (detailListBean.getHidden() == 0) {
                            NativeExpressAD mAdManager = new NativeExpressAD(ArticleActivity.this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", "5000230896773413", ArticleActivity.this);

                            mAdManager.setVideoOption(new VideoOption.Builder()
                                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
                                    .setAutoPlayMuted(true) // 自动播放时为静音
                                    .build());
                            mAdManager.loadAD(1);
                            detailListBean.setHidden(1);

                        } else {
                            if (singleExpressAdView != null) {
                                if (singleExpressAdView.getParent() != null) {
                                    ((ViewGroup) singleExpressAdView.getParent()).removeAllViews();
                                }

                                container.removeAllViews();
                                container.addView(singleExpressAdView);
                                singleExpressAdView.render();
                            }
                        }
                    }
                } else {
                    // Body rows start from the detail item layout with its ad label hidden; image
                    // and text rows fill this layout, while back, read-more and some ad rows
                    // inflate their own layout instead.
                    convertView = View.inflate(ArticleActivity.this, R.layout.article_detail_item, null);
                    TextView tvText = convertView.findViewById(R.id.text_tv);
                    RatioImageView imageView = convertView.findViewById(R.id.image_iv);
                    final View adTv = convertView.findViewById(R.id.ad_tv);
                    adTv.setVisibility(View.GONE);
                    if (detailListBean.isImage()) {
                        imageView.setVisibility(View.VISIBLE);
                        tvText.setVisibility(View.GONE);
                        // The ratio is width over height, e.g. 640 by 360 gives about 1.78; a
                        // height of 0 yields an infinite float rather than an exception.
                        imageView.setRatio(detailListBean.getWidth() / (float) detailListBean.getHeight());
                        GlideUtil.loadCrossfadeImage(ArticleActivity.this, imageView, detailListBean.getUrl(), 0);
                        //显示大图
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps while the viewer is showing are ignored; otherwise the
                                // image URL is loaded again into bitmapTarget, which opens the
                                // viewer.
                                if (!scaleImageLayout.isShown()) {
                                    //设置bitmap
                                    Glide.with(ArticleActivity.this)
                                            .load(detailListBean.getUrl())
                                            .into(bitmapTarget);
                                }
                            }
                        });
                    } else if (detailListBean.isText()) {
                        imageView.setVisibility(View.GONE);
                        tvText.setVisibility(View.VISIBLE);
                        tvText.setText(detailListBean.getContent());
                    } else {
                        if (!detailListBean.isAd()) {
                            if (detailListBean.isBack()) {
                                // The back row opens the home screen and logs the article_go_home
                                // event.
                                convertView = View.inflate(ArticleActivity.this, R.layout.article_back_item, null);
                                View backHomeTv = convertView.findViewById(R.id.back_home_tv);
                                backHomeTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(getApplicationContext(), "article_go_home");
                                        HomeActivity.openNotNew(getApplicationContext());
                                    }
                                });
                            } else if (detailListBean.isMore()) {

                                // The read-more row is kept in readView so the looping animations
                                // can restart on it; tapping either the row or its more_view sets
                                // readMore and rebuilds lessList through updateView.
                                convertView = View.inflate(ArticleActivity.this, R.layout.article_more_item, null);
                                convertView.setTag(detailListBean);
                                readView = convertView;
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(getApplicationContext(), "article_read_more");

                                        readMore = true;
                                        updateView();
                                    }
                                });
                                convertView.findViewById(R.id.more_view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(getApplicationContext(), "article_read_more");

                                        readMore = true;
                                        updateView();
                                    }
                                });

                                // bounce the "read more" item down and up in a loop
                                float currentMarginTop = convertView.getY();
                                // A freshly inflated view has not been laid out, so getY is 0 here
                                // and the bounce runs from 0 to 20 pixels. animation1 moves down
                                // over 500 ms and starts animation2 when it ends; animation2
                                // returns over 300 ms and starts animation1 again, giving a
                                // repeating 800 ms cycle.
                                float testTo = currentMarginTop + 20;
                                animation1 = new TranslateAnimation(0, 0, currentMarginTop, testTo);
                                animation1.setDuration(500);
                                animation1.setFillAfter(true);
                                animation1.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Restarts on readView, so the most recently built
                                        // read-more row is the one animated.
                                        readView.startAnimation(animation2);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                animation2 = new TranslateAnimation(0, 0, testTo, currentMarginTop);
                                animation2.setDuration(300);
                                animation2.setFillAfter(true);
                                animation2.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        readView.startAnimation(animation1);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                convertView.startAnimation(animation1);

                            }
                        } else {
                            // API ads with no style show as a full-width image with the ad label.
                            // The show callback fires on each getView of this row; a tap fires the
                            // click callback, opens the link in a new-task web view and records an
                            // event.
                            if (detailListBean.getStyle() == null) {
                                float ratio = detailListBean.getWidth() / (float) detailListBean.getHeight();
                                Log.e("rrr", "ratio:" + ratio);
                                imageView.setRatio(ratio);
                                adTv.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.VISIBLE);
                                tvText.setVisibility(View.VISIBLE);
                                GlideUtil.loadCrossfadeImage(ArticleActivity.this, imageView, detailListBean.getUrl(), 0);
                                tvText.setText(" ");

                                AdUtil.adCallback(ArticleActivity.this, detailListBean.getShowCallback());
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AdUtil.adCallback(ArticleActivity.this, detailListBean.getClickCallback());
                                        NormalWebViewActivity.openNewTask(ArticleActivity.this, detailListBean.getLink());
                                        EventUtil.recordUserEvent("AD_CLICK_API");
                                    }
                                });
                                EventUtil.recordUserEvent("AD_EXPOSUE_API");
                            } else {
                                // Styled API ads: 1smallpic fills only title, author and time and
                                // shows the ad mark, while 1bigpic, 3pic and video choose their
                                // own layouts and receive covers the same way article rows do.
                                String style = detailListBean.getStyle();
                                if (style.equals("1smallpic")) {
                                    convertView = View.inflate(getApplicationContext(), R.layout.article_item_single, null);
                                    TextView tvAuthor = convertView.findViewById(R.id.author_tv);
                                    TextView tvTime = convertView.findViewById(R.id.time_tv);

                                    TextView tvTitle = convertView.findViewById(R.id.titleTv);
                                    tvTitle.setText(detailListBean.getTitle());

                                    tvAuthor.setText(detailListBean.getAuthor());
                                    tvTime.setText(detailListBean.getPublish_time());

                                    convertView.findViewById(R.id.top_iv).setVisibility(View.GONE);
                                    convertView.findViewById(R.id.ad_iv).setVisibility(View.VISIBLE);
                                } else {
                                    int layoutId = 0;
                                    if (style.equals("1bigpic")) {
                                        layoutId = R.layout.article_item_single_big;
                                    } else if (style.equals("3pic")) {
                                        layoutId = R.layout.article_item_three;
                                    } else if (style.equals("video")) {
                                        layoutId = R.layout.article_item_video;
                                    }

                                    if (convertView == null || convertView.getId() != layoutId) {
                                        convertView = View.inflate(getApplicationContext(), layoutId, null);
                                    }
                                    TextView tvAuthor = convertView.findViewById(R.id.author_tv);
                                    TextView tvTime = convertView.findViewById(R.id.time_tv);
                                    ImageView ivSingle = convertView.findViewById(R.id.ivSingle);
                                    ImageView iv1 = convertView.findViewById(R.id.iv1);
                                    ImageView iv2 = convertView.findViewById(R.id.iv2);
                                    ImageView iv3 = convertView.findViewById(R.id.iv3);

                                    TextView tvTitle = convertView.findViewById(R.id.titleTv);
                                    tvTitle.setText(detailListBean.getTitle());

                                    tvAuthor.setText(detailListBean.getAuthor());
                                    tvTime.setText(detailListBean.getPublish_time());
                                    // Covers may be null for ads, so the cover loading is skipped
                                    // entirely in that case.
                                    if (detailListBean.getCovers() != null) {
                                        if (ivSingle != null && detailListBean.getCovers().size() > 0) {
                                            GlideUtil.loadCrossfadeImage(getApplicationContext(), ivSingle, detailListBean.getCovers().get(0).getUrl(), 0);
                                        } else if (iv1 != null && detailListBean.getCovers().size() > 0) {
                                            GlideUtil.loadCrossfadeImage(getApplicationContext(), iv1, detailListBean.getCovers().get(0).getUrl(), 0);
                                            if (iv2 != null && detailListBean.getCovers().size() > 1) {
                                                GlideUtil.loadCrossfadeImage(getApplicationContext(), iv2, detailListBean.getCovers().get(1).getUrl(), 0);
                                            }
                                            if (iv3 != null && detailListBean.getCovers().size() > 2) {
                                                GlideUtil.loadCrossfadeImage(getApplicationContext(), iv3, detailListBean.getCovers().get(2).getUrl(), 0);
                                            }
                                        }
                                    }

                                    View view = convertView.findViewById(R.id.top_iv);
                                    view.setVisibility(View.GONE);

                                    View adLogoIv = convertView.findViewById(R.id.ad_iv);
                                    adLogoIv.setVisibility(detailListBean.isAd() ? View.VISIBLE : View.GONE);

                                    View ignoreView = convertView.findViewById(R.id.ignore_iv);
                                    if (ignoreView != null) {
                                        ignoreView.setVisibility(View.GONE);
                                    }
                                    // The show callback fires once per getView for rows that are
                                    // ads.
                                    if (detailListBean.isAd()) {
                                        AdUtil.adCallback(getApplicationContext(), detailListBean.getShowCallback());
                                    }
                                }
                            }
                        }

                    }
                }

            }


            return convertView;
        }
    };


    /**
     * Becomes true the first time the hot section header is rendered; until then runnable holds
     * the progress at 90.
     */
    private boolean arriveHot = false;
    /**
     * Count shown on the comment button; taken from the detail response only while it is 0, then
     * raised by one for each comment sent from here.
     */
    private int totalCommentCount;
    /**
     * The two halves of the read-more bounce; each one restarts the other on readView.
     */
    TranslateAnimation animation1 = null;
    TranslateAnimation animation2 = null;
    private View readView;

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    /**
     * initData must run before initView, because initView sets favBtn's icon from isFav, and both
     * must run before getList, which needs articleId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        initData();
        initView();
        getList();

        runnable = new Runnable() {
            @Override
            public void run() {
                // Each tick: above 90 before the hot header appeared, the value is held at 90;
                // otherwise it gains 1 if the last scroll was under 1000 ms ago. E.g. value 50
                // with a scroll 400 ms ago becomes 51, and value 92 without arriveHot drops back
                // to 90. At four ticks a second, 0 to 90 takes about 22.5 seconds of continuous
                // scrolling.
                float value = circleView.getCurrentValue();
                if (value > 90.0f && !arriveHot) {
                    circleView.setValue(90.0f);
                    circleView.setShowBlock(false);
                } else if ((new Date().getTime() - lastScollTime) < 1000) {

                    circleView.setValue(value + 1);
                    circleView.setShowBlock(false);
                }

                // Below 100 the loop keeps posting; at 100 or more with arriveHot, the first tick
                // records the event once, guarded by owned, and hides both progress views, and
                // later ticks post nothing, ending the loop.
                if (value < 100.0f) {
                    validScoll();
                } else if (!owned&&arriveHot) {

                    owned = true;

                    EventUtil.rocordHanshuiEvent(ArticleActivity.this,6,0);

                    circleView.setVisibility(View.GONE);
                    hongbao_view.setVisibility(View.GONE);
                }
            }
        };

        MobclickAgent.onEvent(getApplicationContext(), "article_read");
    }

    /**
     * Clears paused and shows the share toast that umShareListener deferred while the activity was
     * paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        Log.d("onResume", "onResume");
        if (shared) {
            Toast.makeText(this, "分享成功!", Toast.LENGTH_SHORT).show();
            shared = false;
        }

        // Detects the soft keyboard from root height changes. With keyHeight 384, a bottom
        // dropping from 1800 to 1100 shows the send layout and widens the input's right padding
        // for the send button; a rise of more than 384 restores the button bar.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                    sendLayout.setVisibility(View.VISIBLE);
                    btnSubLayout.setVisibility(View.GONE);
                    sendEt.setPadding(sendEt.getPaddingLeft(), sendEt.getPaddingTop(), DPIUtil.dip2px(56), sendEt.getPaddingBottom());
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                    btnSubLayout.setVisibility(View.VISIBLE);
                    sendLayout.setVisibility(View.GONE);
                    sendEt.setPadding(sendEt.getPaddingLeft(), sendEt.getPaddingTop(), DPIUtil.dip2px(10), sendEt.getPaddingBottom());
                }
            }
        });
    }

    /**
     * Clearing onscoll ends the progress loop at its next tick, and clearing cycleRunning lets the
     * next scroll-state change start it again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
        cycleRunning = false;
        onscoll = false;
        Log.d("ArticleActivity", "onPause");
    }

    /**
     * Missing extras leave articleId 0 and isFav false.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            articleId = intent.getIntExtra("arid", 0);
            isFav = intent.getBooleanExtra("isfav", false);
        }

        umShareAPI = UMShareAPI.get(this);
    }

    /**
     * 101 is the request code the send and favourite buttons pass to LoginActivity; on return the
     * list is redrawn whatever the result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        rootView = findViewById(R.id.root_layout);

        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

        // E.g. a 1920-pixel-high display gives a threshold of 384 pixels.
        keyHeight = screenHeight / 5;

        refreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off; load-more, allowed even when the list does not fill the screen,
        // fetches more recommended rows.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                getCommentList();
            }
        });

        listView = findViewById(R.id.listview);

        headerView = View.inflate(this, R.layout.article_detail_header, null);
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        listView.addHeaderView(headerView);

        listView.setAdapter(listAdapter);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header, so with one header a tap at position 3 maps to
                // lessList index 2; only ad rows react, firing their click callback and opening
                // their link.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < lessList.size()) {
                    final DetailListBean detailListBean = lessList.get(index);
                    if (detailListBean.isAd()) {
                        AdUtil.adCallback(ArticleActivity.this, detailListBean.getClickCallback());

                        UrlJumpUtil.openUrl(ArticleActivity.this, detailListBean.getLink());
                    }
                }
            }
        });

        sendEt = findViewById(R.id.send_et);
        sendEt.setBackSpaceLisetener(new ZJEditText.TInputConnection.BackspaceListener() {
            @Override
            public boolean onBackspace() {
                // Backspace on an empty input turns a pending reply back into a plain comment;
                // returning false lets the key be handled as usual.
                if (TextUtils.isEmpty(sendEt.getText().toString())) {
                    if (referCid != 0) {
                        sendEt.setHint("请输入您的意见和建议");
                        referCid = 0;
                    }
                }
                return false;
            }
        });
        sendBtn = findViewById(R.id.send_tv);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs a login; otherwise the login screen opens with request code 101.
                if (Config._isLogin) {
                    sendComment();
                } else {
                    //去登录
                    LoginActivity.openForResult(ArticleActivity.this, 101);
                }
            }
        });

        favBtn = findViewById(R.id.right2_btn);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    //去登录
                    LoginActivity.openForResult(ArticleActivity.this, 101);
                } else {
                    if (!isFaving) {
                        isFaving = true;
                        fav();
                    }
                }
            }
        });
        favBtn.setImageResource(isFav ? R.drawable.icon_fav_on : R.drawable.icon_fav_off);

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    // Shares plain text of the title and the article link, with the user's id
                    // appended to the link when user info exists, through the system chooser.
                    String text = "http://news.portal.example/article/" + bean.getBaseInfo().getId();

                    if (Config._userInfo != null) {
                        text = "http://news.portal.example/article/" + bean.getBaseInfo().getId() + "/" + Config._userInfo.getId();
                    }

                    String title = bean.getBaseInfo().getTitle();
                    String imgUrl = "";
                    if (bean.getBaseInfo().getCovers().size() > 0) {
                        imgUrl = bean.getBaseInfo().getCovers().get(0).getUrl();
                    }

                    Intent textIntent = new Intent(Intent.ACTION_SEND);
                    textIntent.setType("text/plain");
                    textIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text);
                    textIntent.putExtra(Intent.EXTRA_SUBJECT, text);
                    startActivity(Intent.createChooser(textIntent, title));
                }
            }
        });

        scaleImageLayout = findViewById(R.id.scale_image_layout);
        scaleImageView = findViewById(R.id.scale_image_iv);
        findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicToAlbum();
            }
        });

        findViewById(R.id.comment_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    CommentListActivity.open(ArticleActivity.this, articleId);
                }
            }
        });

        sendLayout = findViewById(R.id.send_layout);
        btnSubLayout = findViewById(R.id.btn_sub_layout);

        circleView = findViewById(R.id.circleView);
        hongbao_view = findViewById(R.id.hongbao_view);
        // Disables seeking so the user cannot drag the progress value.
        circleView.setSeekModeEnabled(false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll-state change starts the tick loop if none is running; onScroll below
                // only refreshes the timestamp and the flag, so plain scrolling keeps an existing
                // loop filling but does not start one.
                lastScollTime = new Date().getTime();
                onscoll = true;
                if (!cycleRunning) {
                    cycleRunning = true;
                    validScoll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                lastScollTime = new Date().getTime();
                onscoll = true;
            }
        });


        // For the sanxing channel the c_hb_view is hidden.
        if (Config._Channel.equalsIgnoreCase("sanxing")) {
            findViewById(R.id.c_hb_view).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the article detail off the main thread and handles it on the main thread. On success
     * it records the ad source flags, the paging offset and the favourite state before updateView,
     * since updateView and updateListView read them. Both onError and onComplete hide the dialog
     * and end refresh and load-more.
     */
    private void getList() {
        if (articleId != 0) {
            showProgressDialog("正在加载...");

            RequestFactory.getInstance().api()
                    .getArticleDetail(articleId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<ArticleDetailBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<ArticleDetailBean> response) {
                            if (response.isSuccess()) {
                                EventUtil.recordUserEvent("VIEW_ARTICLE");

                                new ADHTTPTask(ArticleActivity.this).execute();

                                bean = response.getData();
                                if (bean.getAdSource() != null&&bean.getAdSource().equalsIgnoreCase("gdt")) {
                                    isGdt = true;
                                }

                                if (bean.getAdSource() != null&&bean.getAdSource().equalsIgnoreCase("adhub")) {
                                    isAdHhub= true;
                                }

                                offset = bean.getOffset();

                                isFav = bean.isfav();
                                updateView();
                            } else {
                                Toast.makeText(ArticleActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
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
    }


    /**
     * Load-more: fetches the next page of recommended rows by offset, appends them to lessList and
     * stores the new offset; a gdt source also triggers an adhub ad request, which falls back to
     * GDT native ads if it fails.
     */
    private void getCommentList() {

        RequestFactory.getInstance().api()
                .getArticleTuijiantList(offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<DetailListBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<DetailListBean>> response) {
                        if (response.isSuccess()) {
                            List<DetailListBean> data = response.getData().getList();
                            offset = response.getData().getOffset();
                            if (data != null) {
                                lessList.addAll(data);
                                if (response.getData().getAdSource() != null&&response.getData().getAdSource().equalsIgnoreCase("gdt")) {
                                    listAdapter.notifyDataSetChanged();
                                    refreshAdHub();
                                } else {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast.makeText(ArticleActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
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
     * 发表评论
     */
    private void sendComment() {
        String content = sendEt.getText().toString();
        // Empty input only shows a hint toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "吧啦吧啦我想说什么。。", Toast.LENGTH_SHORT).show();
            return;
        }

        // The button stays disabled while the request is in flight; onNext, onError and onComplete
        // each re-enable it.
        sendBtn.setEnabled(false);
        RequestFactory.getInstance().api()
                .sendComment(articleId, content, referCid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<CommentBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<CommentBean> response) {
                        sendBtn.setEnabled(true);

                        if (response.isSuccess()) {
                            sendEt.setText("");
                            Toast.makeText(ArticleActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                            hideKeyboard(sendEt);
                            checkPopup(response);
                            // The count shown is kept locally rather than reloaded from the
                            // server.
                            totalCommentCount += 1;
                            setTotalCommentUi(totalCommentCount);
                        } else {
                            Toast.makeText(ArticleActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendBtn.setEnabled(true);
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        sendBtn.setEnabled(true);
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Rebuilds lessList from bean. Without readMore it appends every detail row whose hidden value
     * is 0; with readMore, lessList becomes the full detail list minus its first read-more row. It
     * then refreshes the header, favourite icon, list and comment count, in that order.
     */
    private void updateView() {
        List<DetailListBean> allList = bean.getDetailList();

        if(readMore){
            lessList = bean.getDetailList();
            for(DetailListBean detailListBean1:allList){
                if(detailListBean1.isMore()){
                    lessList.remove(detailListBean1);
                    break;
                }
            }

        }else{
            for(DetailListBean detailListBean:allList){
                if(detailListBean.getHidden() == 0){
                    lessList.add(detailListBean);
                }
            }
        }

        updateHeader();
        if (isFav) {
            favBtn.setImageResource(R.drawable.icon_fav_on);
        } else {
            favBtn.setImageResource(R.drawable.icon_fav_off);
        }
        updateListView();


        // The server count is used only while no count has been set, so locally added comments are
        // not overwritten.
        if (totalCommentCount == 0) {
            totalCommentCount = bean.getBaseInfo().getCommentCount();
        }

        setTotalCommentUi(totalCommentCount);
    }

    /**
     * Writes the count into the comment_tv found through the activity's view tree.
     */
    private void setTotalCommentUi(int totalCommentCount) {
        TextView commentTv = findViewById(R.id.comment_tv);
        commentTv.setText(String.valueOf(totalCommentCount));
    }

    private void updateHeader() {
        if (headerView != null && bean != null) {
            TextView titleTv = headerView.findViewById(R.id.title_tv);
            titleTv.setText(bean.getBaseInfo().getTitle());

            TextView tvAuthor = headerView.findViewById(R.id.author_tv);
            tvAuthor.setText(bean.getBaseInfo().getAuthor());

            TextView dateTv = headerView.findViewById(R.id.date_tv);
            dateTv.setText(bean.getBaseInfo().getPublish_time());
        }
    }

    /**
     * Redraws the rows, then starts one ad loader chosen from the detail response's ad source: GDT
     * native when gdt, otherwise adhub native when adhub.
     */
    private void updateListView() {
        listAdapter.notifyDataSetChanged();
        if (isGdt) {
            refreshAd();
        } else if (isAdHhub) {
            refreshAdHub();
        }
    }

    /**
     * True while the progress loop is running; stops another scroll-state change from starting a
     * parallel loop.
     */
    private boolean cycleRunning = false;
    private boolean isAdHhub = false;

    private boolean isGdt = false;

    /**
     * Builds a banner with refresh set to 0 and a listener that logs load results and records
     * clicks; callers add it to a container and then call loadAD.
     */
    @NonNull
    private BannerView getGDTBannerView() {
        BannerView gdtBannerView = new BannerView(ArticleActivity.this, com.qq.e.ads.banner.ADSize.BANNER,  "YOUR_GDT_APP_ID", "4000537896979402");
        gdtBannerView.setRefresh(0);
        gdtBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.i("AD_DEMO", "BannerNoAD，eCode=" + error.getErrorCode());
            }

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }

            @Override
            public void onADClicked() {
                EventUtil.recordUserEvent("AD_CLICK_4000537896979402");
            }
        });
        return gdtBannerView;
    }

    @Override
    public void onBackPressed() {
        // Back closes the image viewer first and leaves the activity only when the viewer is not
        // showing.
        if (scaleImageLayout.isShown()) {
            scaleImageLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends 2 when the article is currently a favourite and 1 otherwise; the local isFav flips
     * only when the response reports success.
     */
    private void fav() {
        RequestFactory.getInstance().api()
                .fav("article", articleId, isFav ? 2 : 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.isSuccess()) {
                            isFav=!isFav;
                            if (isFav) {
                                favBtn.setImageResource(R.drawable.icon_fav_on);
                                Toast.makeText(ArticleActivity.this, "关注成功,您可以在\"关注/历史\"中找到", Toast.LENGTH_SHORT).show();
                            } else {
                                favBtn.setImageResource(R.drawable.icon_fav_off);
                                Toast.makeText(ArticleActivity.this, "取消关注", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ArticleActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isFaving = false;
                        Toast.makeText(ArticleActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        isFaving = false;
                    }
                });
    }

    /**
     * Sets isFav and the icon from the server, treating isfav equal to 1 as a favourite.
     */
    private void checkFav() {
        RequestFactory.getInstance().api()
                .isfav("article", articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<IsfavBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<IsfavBean> response) {
                        if (response.isSuccess()) {
                            isFav = response.getData().getIsfav() == 1;
                            if (isFav) {
                                favBtn.setImageResource(R.drawable.icon_fav_on);
                            } else {
                                favBtn.setImageResource(R.drawable.icon_fav_off);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isFaving = false;
                    }

                    @Override
                    public void onComplete() {
                        isFaving = false;
                    }
                });
    }

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Saves the viewer's bitmap as a JPEG at quality 90. On Android 6.0 and above without storage
     * permission it requests it with code 321 and returns false, so that tap saves nothing. It
     * returns true only when compression reports success.
     */
    private boolean savePicToAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 321);
                return false;
            }
        }
        try {
            // scaleImageBitmap is set only when the viewer's image arrived as a GlideBitmapDrawable. Otherwise
            // there is nothing to save.
            if (scaleImageBitmap == null) {
                return false;
            }

            // 首先保存图片
            String storePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Files go into a folder under the external storage root, created on first use.
            File appDir = new File(storePath + "/jiucaizixun/");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // A millisecond timestamp in the name, e.g. jiucai_1500000000000.jpg, keeps each save
            // unique.
            String fileName = "jiucai_" + System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            try {
                FileOutputStream fos = new FileOutputStream(file);
                // 压缩这张图片
                boolean isSuccess = scaleImageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();

                // Also inserts the file into the system media store, and the scan broadcast lets
                // gallery apps see the new file.
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
                //发送刷新图片的广播
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                sendBroadcast(intent);

                if (isSuccess) {
                    showToast("保存成功");
                    return true;
                } else {
                    showToast("保存异常,请稍后再试");
                    return false;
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
     * Set by the scroll callbacks and cleared only in onPause; validScoll posts the next tick only
     * while it is true.
     */
    private boolean onscoll = false;
    /**
     * Guards the completion event so it is recorded only once per activity.
     */
    private boolean owned = false;
    /**
     * Time of the last scroll callback in milliseconds; runnable adds progress only within 1000 ms
     * of it.
     */
    long lastScollTime = 0;
    /**
     * Posts runnable 250 ms later through a new Handler bound to the calling thread's looper,
     * which here is the main thread.
     */
    private void validScoll() {

        Handler handler =new Handler () ;
        if(onscoll){
            handler.postDelayed(runnable, 250);
        }

    }

    Runnable runnable = null;

    /**
     * Records a share that finished while paused, so onResume can show the toast.
     */
    boolean shared;
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        // When the result arrives while the activity is paused, the toast is deferred to onResume;
        // otherwise it is shown at once.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (paused) {
                shared = true;
            } else {
                Toast.makeText(ArticleActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(ArticleActivity.this, "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", "" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };
    boolean paused;

    /**
     * Counts article rows and, when there is at least one, requests an adhub native ad; e.g. 5
     * article rows still lead to one NativeAd request.
     */
    private void refreshAdHub() {

        int adCount = 0;

        for (DetailListBean tmp : lessList) {
            if (tmp.getType().equalsIgnoreCase("article")) {
                adCount++;
            }
        }

        if (adCount > 0) {
            refreshAdHubNativeAd(adCount);
        }


    }

    private void refreshAdHubNativeAd(final int adCount) {
        if (getApplicationContext() != null) {

            NativeAd adHubNativeAd = new NativeAd(ArticleActivity.this, AD_HUB_XXL, new NativeAdListener() {
                @Override
                public void onAdFailed(int i) {
                    // A failed adhub load falls back to GDT native ads through refreshAd.
                    Log.d("adlog", "onAdFailed:" + i);
                    refreshAd();
                }

                @Override
                public void onAdLoaded(NativeAdResponse nativeAdResponse) {
                    List<DetailListBean> adList = new ArrayList<>();
                    ArrayList<String> imageUrls = nativeAdResponse.getImageUrls();

                    DetailListBean bigImageBean = new DetailListBean();
                    if (imageUrls.size() > 0) {
                        // Picks one of the returned images at random for the row.
                        bigImageBean.setImg_link(imageUrls.get(generateRandom(0, imageUrls.size())));
                    }
                    ArrayList<String> texts = nativeAdResponse.getTexts();

                    for (String tmp : texts) {
                        Log.d("jczx", tmp);
                    }
                    // One text becomes the title. With two or more, the first two are used as
                    // title and author, and an adhub_txt value of 1 in the config swaps which one
                    // is the title.
                    if (texts.size() > 0) {
                        if (texts.size() == 1) {
                            bigImageBean.setTitle(texts.get(0));
                        } else {
                            if (Config._devoteConfBean != null && Config._devoteConfBean.getAdhub_txt() == 1) {
                                //切换标题与作者
                                bigImageBean.setAuthor(texts.get(1));
                                bigImageBean.setTitle(texts.get(0));
                            } else {
                                bigImageBean.setAuthor(texts.get(0));
                                bigImageBean.setTitle(texts.get(1));
                            }
                        }
                    }
                    // Marks the bean as an ad with type adhub_xxl, which is what getView checks to
                    // render it as an adhub feed row.
                    bigImageBean.setIsAd(1);
                    bigImageBean.setStyle("adhub_xxl");
                    bigImageBean.setType("adhub_xxl");
                    bigImageBean.setResponse(nativeAdResponse);

                    adList.add(bigImageBean);

                    int missing = 0 - adList.size();
                    if (adList.size() > 0) {
                        if (adList.size() > 0) {
                            mergeAdIntoArticleList(adList);
                        }

                        if (missing > 0) {
                            refreshAdHubNativeAd(missing);
                        }
                    } else {
                        if (missing > 0) {
                            refreshNativeAd(missing);
                        }
                    }
                }
            });

            adHubNativeAd.loadAd();
        } else {
            refreshAd();
        }
    }

    /**
     * Counts article rows in lessList and asks for GDT native ads based on that count.
     */
    private void refreshAd() {
        int adCount = 0;

        for (DetailListBean tmp : lessList) {
            if (tmp.getType().equalsIgnoreCase("article")) {
                adCount++;
            }
        }
        refreshNativeAd(adCount);
    }

    /**
     * Requests half as many ads as there are article rows, rounded down, and nothing for 2 or
     * fewer; e.g. 7 rows ask for 3 ads. With 3 rows one ad is requested, and a one-ad result goes
     * to singleExpressAdView in onADLoaded rather than into the list.
     */
    private void refreshNativeAd(int adCount) {
        Log.i(TAG, "onADLoaded_size: " + adCount);
        if (adCount > 2) {
            nativeExpressAD = new NativeExpressAD(getApplicationContext(), new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", "5080530785973100", this);

            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
                    .setAutoPlayMuted(true) // 自动播放时为静音
                    .build());
            nativeExpressAD.loadAD(adCount / 2);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // Redraws the list even when no ad is returned.
        listAdapter.notifyDataSetChanged();
        Log.i(
                "AD_DEMO",
                String.format("onADError, error code: %d, error msg: %s", adError.getErrorCode(),
                        adError.getErrorMsg()));
    }

    /**
     * Bound data of the single in-row ad; onADExposure and onADClicked use it to choose which ad
     * id their event is recorded under.
     */
    private AdData adData = null;

    /**
     * Exactly one ad is kept as singleExpressAdView for the in-row GDT slot; two or more become
     * gdt_xxl rows and are merged into the list.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Log.i(TAG, "onADLoaded: " + list.size());

        if (list.size() == 1) {
            singleExpressAdView = list.get(0);
            adData = singleExpressAdView.getBoundData();
        } else {

            DetailListBean adDetailListBean;

            List<DetailListBean> adList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                adDetailListBean = new DetailListBean();
                adDetailListBean.setStyle("gdt_xxl");
                adDetailListBean.setType("gdt_xxl");
                adDetailListBean.setIsAd(1);

                adDetailListBean.setExpressADView(list.get(i));

                adList.add(adDetailListBean);
            }
            if (adList.size() > 0) {
                mergeAdIntoArticleList(adList);
            }
        }
    }

    /**
     * Inserts ad rows into lessList so that at least three non-ad rows come before each inserted
     * ad. size ends as 1 for a non-empty list and 0 for an empty one, so the search covers
     * lessList from index 2 on.
     */
    private void mergeAdIntoArticleList(List<DetailListBean> adList) {
        int size = 0;
        for (DetailListBean tmp : lessList) {
            size = size + 1;
            break;
        }
        Log.d("onADLoaded_start", "" + size);
        List<DetailListBean> tailList = null;
        try {
            // For an empty list or one with a single row, the start index passes the end, subList
            // throws, and the exception is caught, leaving tailList null so nothing is merged.
            tailList = lessList.subList(size + 1, lessList.size());
        } catch (Throwable e) {
            Log.d("", "", e);
        }
        if (tailList != null) {
            Log.d("onADLoaded_ArticleList", "" + tailList.size());
            Integer hasUnmerged = null;
            Integer areAllChcked = null;
            for (DetailListBean adDetail : adList) {
                if (!adDetail.isMerged()) {
                    int rowsSinceAd = 0;
                    int position = 0;
                    for (DetailListBean row : tailList) {
                        // Each unmerged ad rescans the tail from its start, counting non-ad rows
                        // since the last ad. E.g. with tail rows A A A A: positions 0 to 2 raise
                        // the count to 3, and at position 3 the ad is inserted before the fourth
                        // article. A second ad then passes the first one, which resets the count,
                        // and needs three more articles.
                        if (rowsSinceAd < 3 || row.isAd()) {
                            if (row.isAd()) {
                                rowsSinceAd = 0;
                            } else {
                                rowsSinceAd = rowsSinceAd + 1;
                            }
                            position = position + 1;
                        } else {
                            // subList is a view, so this add inserts into lessList itself at the
                            // matching index.
                            tailList.add(position, adDetail);
                            listAdapter.notifyDataSetChanged();
                            adDetail.setMerged(true);
                            break;
                        }
                    }
                    // A scan that reached the end of the tail without inserting sets areAllChcked.
                    if (position == tailList.size()) {
                        areAllChcked = 1;
                    }
                }
            }

            for (DetailListBean adDetail : adList) {
                if (!adDetail.isMerged()) {
                    hasUnmerged = 1;
                    break;
                }
            }
            // Calls itself again only when an ad is still unmerged and areAllChcked was never set.
            if (hasUnmerged != null) {
                if (areAllChcked == null) {
                    mergeAdIntoArticleList(adList);
                }
            }
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADExposure");

        // Exposures are recorded under the batch ad id until a single in-row ad has been received,
        // and under the in-row ad id after that.
        if (adData == null) {
            EventUtil.recordUserEvent("AD_EXPOSUE_5080530785973100");
        } else {
            EventUtil.recordUserEvent("AD_EXPOSUE_5000230896773413");
        }

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClicked");

        // A click counts for the in-row ad id only when the clicked view's bound data equals
        // adData; any other click is recorded under the batch ad id.
        if (adData != null && nativeExpressADView.getBoundData().equalsAdData(adData)) {
            EventUtil.recordUserEvent("AD_CLICK_5000230896773413");
        } else {
            EventUtil.recordUserEvent("AD_CLICK_5080530785973100");
        }
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * One ad received for the GDT in-row slot; getView moves it into whichever row container
     * renders it.
     */
    private NativeExpressADView singleExpressAdView = null;
    /**
     * Cached adhub banner row; once set, getView returns it for every adhub banner position.
     */
    private View adHubBannerView = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}

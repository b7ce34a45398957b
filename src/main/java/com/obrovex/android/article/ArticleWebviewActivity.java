/*
 * Shows an article in a web view and lets the user favourite or unfavourite it and share a link to
 * it. onCreate reads the article id and the initial favourite state from the intent, wires the
 * buttons, then calls getDetail. A successful detail response replaces the URL with the article
 * link and the favourite state with the server's, and updateView then loads the page and sets the
 * icon. fav sends a toggle request chosen from isFav and flips isFav only on success, while
 * isFaving stops a second toggle from being sent while one is in flight.
 */
package com.obrovex.android.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.BaseWebview;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ArticleDetailBean;
import com.obrovex.android.user.LoginActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ArticleWebviewActivity extends BaseActivity {

    private ImageView favBtn;

    private BaseWebview webview;

    private int arid;
    private String arurl;
    private ArticleDetailBean bean;
    /**
     * Starts from the intent's isfav extra and is then overwritten by the detail response. fav
     * reads it to choose its request.
     */
    private boolean isFav = false;

    public static void open(Context context, String arid) {

        open(context, arid, false, false);
    }

    /**
     * A null arid does nothing. Otherwise arid is parsed with Integer.valueOf, which throws
     * NumberFormatException for a non-numeric string.
     */
    public static void open(Context context, String arid, boolean needFav, boolean addFlag) {

        if (arid != null) {
            Intent intent = new Intent(context, ArticleWebviewActivity.class);
            intent.putExtra("arid", Integer.valueOf(arid));
            intent.putExtra("isfav", needFav);
            if (addFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_articlewebview);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        favBtn = findViewById(R.id.right2_btn);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user is not logged in, the login screen opens with request code 101
                // instead of sending a request.
                if (!Config._isLogin) {
                    LoginActivity.openForResult(ArticleWebviewActivity.this, 101);
                } else {
                    // The guard is set before the request and cleared in onError or onComplete, so
                    // taps in between are ignored.
                    if (!isFaving) {
                        isFaving = true;
                        fav();
                    }
                }
            }
        });

        if (getIntent() != null) {
            arid = getIntent().getIntExtra("arid", 0);
            // The open methods never put a url extra, so this is usually null until getDetail
            // replaces it with the article link.
            arurl = getIntent().getStringExtra("url");
            isFav = getIntent().getBooleanExtra("isfav", false);
        }
        favBtn.setImageResource(isFav ? R.drawable.icon_fav_on : R.drawable.icon_fav_off);
        webview = findViewById(R.id.webview);
        webview.initView();
        webview.setListener(new BaseWebview.BaseWebViewListener() {
            @Override
            public void onLoadStart() {
                // The progress dialog shown by getDetail is hidden as soon as the page starts
                // loading, not when the detail request finishes.
                hideProgressDialog();
            }

            @Override
            public void onLoadFinished() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onReceivedTitle(String title) {
            }
        });

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the loaded detail. The link carries the article id, plus the user
                // id when user info is present, and the shared text is the title followed by the
                // link on a new line in a system chooser.
                if (bean != null) {
                    String url = "http://news.app.example/article/" + bean.getBaseInfo().getId();
                    if (Config._userInfo != null) {
                        url = "http://news.app.example/article/" + bean.getBaseInfo().getId() + "/" + Config._userInfo.getId();
                    }
                    String mTitle = bean.getBaseInfo().getTitle();
                    String mImage = "";
                    if (bean.getBaseInfo().getCovers().size() > 0) {
                        mImage = bean.getBaseInfo().getCovers().get(0).getUrl();
                    }

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mTitle + "\n" + url);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, url);

                    ArticleWebviewActivity.this.startActivity(Intent.createChooser(sendIntent, mTitle));
                }
            }
        });
        getDetail();
    }

    private void getDetail() {
        // An id of 0, meaning the extra was missing, skips the request and leaves the page empty.
        if (arid != 0) {
            showProgressDialog("正在加载...");
            RequestFactory.getInstance().api().getArticleWebDetail(arid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<ArticleDetailBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponse<ArticleDetailBean> response) {
                            if (response.isSuccess()) {

                                // The server's link replaces arurl, and its favourite state
                                // overrides the one from the intent.
                                bean = response.getData();
                                arurl = bean.getBaseInfo().getLink();
                                isFav = bean.isfav();
                                updateView();
                            } else {
                                // The dialog is hidden here only on failure; on success
                                // onLoadStart hides it once the page begins loading.
                                hideProgressDialog();
                                Toast.makeText(ArticleWebviewActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast("获取信息失败，请稍后再试");
                            hideProgressDialog();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private void updateView() {

        webview.loadUrl(arurl);
        if (isFav == true) {
            favBtn.setImageResource(R.drawable.icon_fav_on);
        } else {
            favBtn.setImageResource(R.drawable.icon_fav_off);
        }
    }

    /**
     * True while a favourite request is in flight.
     */
    private boolean isFaving = false;
    private void fav() {

        // Sends 2 when isFav is true and 1 otherwise. Because isFav flips on success, the code
        // uses 2 to remove a favourite and 1 to add one.
        RequestFactory.getInstance().api().fav("article", arid, isFav ? 2 : 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.isSuccess()) {
                            // Local state changes only after the server confirms. A failure
                            // reported by the server leaves the icon and isFav as they were.
                            isFav = !isFav;
                            if (isFav) {
                                favBtn.setImageResource(R.drawable.icon_fav_on);
                                Toast.makeText(ArticleWebviewActivity.this, "关注成功,您可以在\"我的关注\"中找到", Toast.LENGTH_SHORT).show();
                            } else {
                                favBtn.setImageResource(R.drawable.icon_fav_off);
                                Toast.makeText(ArticleWebviewActivity.this, "取消关注", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ArticleWebviewActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reset on error as well, so the button works again after a failed
                        // request.
                        isFaving = false;
                        Toast.makeText(ArticleWebviewActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                        isFaving = false;
                    }
                });
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(ArticleWebviewActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(ArticleWebviewActivity.this, "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", "" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };
}

/*
 * Finds the World Cup entry among the home slider items and binds it to an ImageView.
 * getWordCupSilderData fetches the slider list on an IO thread and handles the result on the main
 * thread, so view calls are safe to make there. It stores the list in the static homeSiderList,
 * and for each matching item it loads one of two fixed images and makes a click open that item's
 * link. openWorldCupUrl opens a fixed World Cup page in a new task.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obrovex.android.activity.NormalWebViewActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.HomeSliderBean;
import com.obrovex.android.request.bean.ListBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WordCupUtil {
    /**
     * A static cache shared by all callers. Each successful response replaces it, and it stays
     * null until the first one arrives.
     */
    public static List<HomeSliderBean> homeSiderList;
    public static void openWorldCupUrl(Context context) {
        NormalWebViewActivity.openNewTask(context, "https://wx.newsapp.example/app/worldCup/index.action");
    }

    /**
     * Failed requests, errors and non-success responses leave the ImageView untouched: no image is
     * loaded and no click listener is set.
     */
    public static void getWordCupSilderData(final Context context, final ImageView wordcup_imageview, final boolean isAdhubAd) {
        RequestFactory.getInstance().api().getHomeSliderList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<HomeSliderBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<HomeSliderBean>> response) {
                        if (response.isSuccess()) {
                            homeSiderList = response.getData().getList();
                            if (homeSiderList.size() > 0) {
                                for (final HomeSliderBean homeSliderBean : homeSiderList) {
                                    // An item matches only when its link contains both substrings.
                                    // If several items match, each one reloads the image, and the
                                    // last one's link wins, because setOnClickListener replaces
                                    // the previous listener.
                                    if (homeSliderBean.getLink().contains("newsapp.example") && homeSliderBean.getLink().contains("worldCup")) {

                                        // isAdhubAd only chooses which of the two fixed images is
                                        // shown; the click target is the same either way.
                                        if (isAdhubAd) {
                                            GlideUtil.loadImage(context, wordcup_imageview, "https://app.newsapp.example/html/img/w.png", 0);
                                        } else {
                                            GlideUtil.loadImage(context, wordcup_imageview, "https://app.newsapp.example/html/img/w1.png", 0);
                                        }

                                        wordcup_imageview.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                NormalWebViewActivity.openNewTask(context, homeSliderBean.getLink());
                                            }
                                        });
                                    }
                                }
                            }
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
}

/*
 * Sends fire-and-forget event reports through RequestFactory's API, subscribing on the io
 * scheduler and observing on the main thread. Request errors are ignored, and exceptions thrown
 * while building a request are caught and printed. The two hanshui methods pass each response to
 * BaseActivity.checkPopup when the given context is a BaseActivity. The ad variant waits ten
 * seconds, then reports at most once per two-minute window. It keeps the time of its last report
 * under "ad_click" through LocalDataUtil.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.os.Handler;

import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class EventUtil {
    /**
     * The response is discarded, and neither success nor failure reaches the caller.
     */
    public static void recordUserEvent(String eventTag) {
        try {
            RequestFactory.getInstance().api().recordUserEvent(eventTag)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>() {

                        @Override
                        public void onSubscribe(final Disposable d) {

                        }

                        @Override
                        public void onNext(final BaseResponse response) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void rocordAdHanshuiEvent(final Context context, final int hanshuiId) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The check and the request run 10000 ms (10 s)
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The default "0" makes the first report always pass the window check below.
                long lastClickTime = Long.parseLong(LocalDataUtil.getStringValue(context, "ad_click", "0"));

                long now = new Date().getTime();

                // 120000 ms is two minutes. For example, with the last report at 1,000,000 ms, a
                // run at 1,100,000 (difference 100,000) is skipped, while a run at 1,130,000
                // (difference 130,000) reports. The new time is stored before the request is sent,
                // so a failed request still starts a new window.
                if (now - lastClickTime > 120000) {
                    LocalDataUtil.setValue(context, "ad_click", "" + now);
                    try {
                        // Ad events always send 0 as the second argument.
                        RequestFactory.getInstance().api().recordHanshui(hanshuiId, 0)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<BaseResponse>() {

                                    @Override
                                    public void onSubscribe(final Disposable d) {

                                    }

                                    @Override
                                    public void onNext(final BaseResponse response) {
                                        // The instanceof check is also false for null, so only a
                                        // BaseActivity context gets the popup check.
                                        if (context != null && context instanceof BaseActivity) {
                                            ((BaseActivity) context).checkPopup(response);
                                        }

                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 10000L);
    }

    /**
     * Same as the ad variant but sent at once, with the caller's langduId and no time window.
     */
    public static void rocordHanshuiEvent(final Context context, final int hanshuiId, final int langduId) {
        try {
            RequestFactory.getInstance().api().recordHanshui(hanshuiId, langduId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>() {

                        @Override
                        public void onSubscribe(final Disposable d) {

                        }

                        @Override
                        public void onNext(final BaseResponse response) {

                            if (context != null && context instanceof BaseActivity) {
                                ((BaseActivity) context).checkPopup(response);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

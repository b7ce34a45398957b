/*
 * Fires one request per callback URL on an io thread. Responses and errors are dropped on purpose.
 */
package com.obrovex.android.utils;

import android.content.Context;

import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Reports ad shows and clicks to the ad's callback URLs. Results are ignored.
 */
public class AdUtil {

    public static void adCallback(Context context, List<String> urls) {
        // urls must not be null; an empty list sends nothing. Requests start in list order but run
        // concurrently, so they may finish in any order. The empty onError keeps a failure from
        // reaching RxJava's default error handler.
        for (String url : urls) {
            RequestFactory.getInstance().api().adCallback(url)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse response) {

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
}

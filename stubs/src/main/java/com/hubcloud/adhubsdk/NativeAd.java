// Stand-in for the AdHub ads SDK: a native ad loader that never has an ad, so each load ends in
// onAdFailed.
package com.hubcloud.adhubsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd {
    private NativeAdListener listener;

    public NativeAd(Context context, String adUnitId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(1);
            }
        });
    }
}

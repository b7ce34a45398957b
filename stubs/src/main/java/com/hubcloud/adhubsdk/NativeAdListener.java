// Stand-in for the AdHub ads SDK: the native ad listener.
package com.hubcloud.adhubsdk;

public interface NativeAdListener {

    void onAdFailed(int errorCode);

    void onAdLoaded(NativeAdResponse response);
}

// Stand-in for the AdHub ads SDK: the banner ad listener.
package com.hubcloud.adhubsdk;

public interface AdListener {

    void onAdLoaded();

    void onAdShown();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdClosed();

    void onAdOpened();

    void onAdClicked();
}

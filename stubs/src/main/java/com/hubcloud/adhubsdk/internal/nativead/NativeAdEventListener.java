// Stand-in for the AdHub ads SDK: the native ad click listener.
package com.hubcloud.adhubsdk.internal.nativead;

public interface NativeAdEventListener {

    void onAdWasClicked();

    void onAdWillLeaveApplication();
}

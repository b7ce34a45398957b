// Stand-in for the AdHub ads SDK: native ad tracking. No ad is ever delivered, so there is
// nothing to track.
package com.hubcloud.adhubsdk.internal.nativead;

import android.view.View;

import com.hubcloud.adhubsdk.NativeAdResponse;

public class NativeAdUtil {

    public static void registerTracking(NativeAdResponse response, View view, NativeAdEventListener listener) {
    }
}

/*
 * Exposes three methods to JavaScript in a WebView page, all using the Context given at
 * construction: showing images in ImageViewActivity, opening a URL in NormalWebViewActivity, and
 * reading the logged-in user's phone number.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.obrovex.android.activity.NormalWebViewActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.task.ImageViewActivity;

public class WebViewJsUtil {
    private Context context;
    public WebViewJsUtil(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void openPic (String url, String images) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("images", images);
        // The held Context need not be an Activity, and starting an activity from a non-Activity
        // context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openUrl(String url) {
        NormalWebViewActivity.open(context, url);
    }

    @JavascriptInterface
    public String getJcUserPhone() {
        // JavaScript receives an empty string, never null, when nobody is logged in or the phone
        // is unset.
        if (Config._userInfo == null) {
            return "";
        } else {
            return Config._userInfo.getPhone() == null ? "" : Config._userInfo.getPhone();
        }
    }
}

/*
 * Exposes shareGame to page JavaScript; it parses the id with Integer.parseInt, which throws on
 * non-numeric text, then opens the game task with the stored context and url.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.obrovex.android.activity.NormalWebViewActivity;

public class NormalWebViewJsUtil {
    private Context context;
    private String url;

    public NormalWebViewJsUtil(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @JavascriptInterface
    public void shareGame(String gameId) {
        Log.d("shareGame", "" + gameId);
        NormalWebViewActivity.openGameTask(context, Integer.parseInt(gameId), url);
    }

}

/*
 * A WebView that is configured only when initView is called, not in its constructor. initView
 * turns on JavaScript and DOM storage, fits pages to the view width, exposes a JavaScript bridge,
 * and installs clients that forward page start, page finish, title and window.close events to one
 * listener. The listener field is read at each event, so it can be set before or after initView;
 * events that arrive with no listener are dropped.
 */
package com.obrovex.android.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrovex.android.utils.WebViewJsUtil;

public class BaseWebview extends WebView {
    /**
     * Single receiver for page events; setting a new one replaces the old one.
     */
    private BaseWebViewListener listener;

    public BaseWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its own width and then scales it
        // to fit the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //页面里看大图、打开链接、取手机号
        addJavascriptInterface(new WebViewJsUtil(getContext()), "jczx");

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onLoadStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }

            //页面调用window.close()
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                if (listener != null) {
                    // window.close() is reported as onDestroy; the view itself is not torn down
                    // here.
                    listener.onDestroy();
                }
            }
        });
    }

    public void setListener(BaseWebViewListener listener) {
        this.listener = listener;
    }

    public interface BaseWebViewListener {
        void onLoadStart();

        void onLoadFinished();

        void onReceivedTitle(String title);

        void onDestroy();
    }
}

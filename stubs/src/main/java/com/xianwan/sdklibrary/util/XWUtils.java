// Stand-in for the XianWan SDK: its ad wall is not available, so jumping to it does nothing.
package com.xianwan.sdklibrary.util;

import android.content.Context;

public class XWUtils {
    private static XWUtils instance;

    private String appId;
    private String appSecret;
    private String userId;

    public static XWUtils getInstance(Context context) {
        if (instance == null) {
            instance = new XWUtils();
        }
        return instance;
    }

    public void init(String appId, String appSecret, String userId) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.userId = userId;
    }

    public void jumpToAd() {
    }
}

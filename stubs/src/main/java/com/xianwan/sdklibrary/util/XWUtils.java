// Stand-in for the XianWan SDK: its ad wall is not available, so jumping to it opens the wall's address for this
// app and user (appid, userid) with ACTION_VIEW.
package com.xianwan.sdklibrary.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class XWUtils {
    private static XWUtils instance;

    private Context context;
    private String appId;
    private String appSecret;
    private String userId;

    public static XWUtils getInstance(Context context) {
        if (instance == null) {
            instance = new XWUtils();
        }
        instance.context = context;
        return instance;
    }

    public void init(String appId, String appSecret, String userId) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.userId = userId;
    }

    public void jumpToAd() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://xianwan.example/adwall?appid=" + appId + "&userid=" + userId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

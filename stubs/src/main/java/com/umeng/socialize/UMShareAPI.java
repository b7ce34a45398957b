// Stand-in for the umeng share SDK: every platform counts as installed and sign-in returns the
// profile of the stand-in WeChat account signed in on the device (its unionid in unionid).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;
    public static String unionid = "wx_union_0001";

    private Handler handler = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> map = new HashMap<>();
        map.put("unionid", unionid);
        map.put("screen_name", "微信用户");
        map.put("profile_image_url", "http://api.example/static/wx_avatar.png");
        map.put("gender", "男");
        map.put("province", "广东");
        map.put("city", "深圳");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, 0, map);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

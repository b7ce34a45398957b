/*
 * Sets up process-wide state at launch. It keeps the application context in a static field, copies
 * screen, OS, app and device identifiers into Config's static fields for use on requests, and
 * restores a saved login into Config. These fields are filled once in onCreate, so code that reads
 * them earlier sees the defaults.
 */
package com.obrovex.android.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.utils.LocalDataUtil;

import java.util.Locale;
import java.util.UUID;

public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        initDeviceInfo();

        //恢复登录用户
        UserBean userBean = UserBean.localUserBean(this);
        // A stored user is written into Config, so requests made after launch go out as logged in.
        if (userBean != null) {
            Config.saveLocalUserInfo(this, userBean);
        }
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    //请求带上的设备信息
    private void initDeviceInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Config._ScreenWidth = dm.widthPixels;
        Config._ScreenHeight = dm.heightPixels;
        Config._OsVer = Build.VERSION.RELEASE;
        Config._Model = Build.MODEL;
        Config._Language = Locale.getDefault().getLanguage();
        Config._DeviceType = "android";
        Config._AppCode = getPackageName();
        Config._AppName = getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
        Config._UA = System.getProperty("http.agent", "");

        // ANDROID_ID may be null; in that case Config keeps its empty-string default.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            Config._AndroidId = androidId;
        }

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Config._APP_VER = info.versionCode;
            Config._APP_VERNAME = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version code stays 0 and the version name stays
            // empty.
            e.printStackTrace();
        }

        // 本机标识，首次启动生成后保存
        String jczxId = LocalDataUtil.getStringValue(this, "jczxId", "");
        // An id is generated only when none is stored yet, so later launches reuse the same value;
        // Config.jczxId and the device token both carry it.
        if (jczxId.isEmpty()) {
            jczxId = UUID.randomUUID().toString();
            LocalDataUtil.setValue(this, "jczxId", jczxId);
        }
        Config.jczxId = jczxId;
        Config._Device_Token = jczxId;
    }
}

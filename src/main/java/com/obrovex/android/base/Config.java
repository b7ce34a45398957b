/*
 * Holds process-wide mutable state in static fields: the login state and token, device and app
 * identifiers sent with requests, and the server config and unread count loaded after launch. Any
 * class may write these fields. saveLocalUserInfo, the only method, sets the login fields and
 * saves the user in one step.
 */
package com.obrovex.android.base;

import android.content.Context;

import com.obrovex.android.request.bean.DevoteConfBean;
import com.obrovex.android.request.bean.UserBean;

public class Config {

    public static boolean _isLogin = false;
    public static UserBean _userInfo;
    public static String _userToken;
    public static String jczxId = "";

    public static String _Device_Token = "";
    public static String _Imei = "";
    public static String _Mac = "";
    public static String _DeviceType = "";
    public static String _AppCode = "";
    public static String _AppName = "";
    public static String _Channel = "";
    public static int _APP_VER;
    public static String _APP_VERNAME = "";
    public static int _ScreenWidth;
    public static int _ScreenHeight;
    public static String _AndroidId = "";
    public static String _OsVer = "";
    public static String _Model = "";
    public static String _Language = "";
    public static String _UA = "";

    public static DevoteConfBean _devoteConfBean;
    public static boolean _specialVer = false;
    public static int _unreadCount = 0;

    /**
     * userBean must not be null, since its token is read. The in-memory login is set before the
     * user is saved.
     */
    public static void saveLocalUserInfo(Context context, UserBean userBean) {
        _userInfo = userBean;
        _isLogin = true;
        _userToken = userBean.getToken();
        userBean.saveToLocal(context, null);
    }
}

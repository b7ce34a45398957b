/*
 * Holds the signed-in user's profile, token and a nested ProfileBean with a gold count.
 * localUserBean rebuilds a UserBean from JSON kept in local storage, and Gson fills the private
 * fields by their names. Renaming a field such as promo_code changes which JSON key is read. The
 * int isNewRegUser is read back as a boolean.
 */
package com.obrovex.android.request.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.obrovex.android.utils.LocalDataUtil;

public class UserBean extends BaseBean {

    private int id;
    private String name;
    private String avatar;
    private String phone;
    private String promo_code;
    private String wx_unionid;
    private String hanshui;
    private String level;
    private String level_title;
    private int task_count;
    private int isNewRegUser;
    private String token;
    private ProfileBean profile;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public String getWx_unionid() {
        return wx_unionid;
    }

    public String getHanshui() {
        return hanshui;
    }

    public String getLevel() {
        return level;
    }

    public String getLevel_title() {
        return level_title;
    }

    public int getTask_count() {
        return task_count;
    }

    public String getToken() {
        return token;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    /**
     * True when phone is null or the empty string.
     */
    public boolean noPhone() {
        return TextUtils.isEmpty(phone);
    }

    /**
     * True only for the value 1.
     */
    public boolean isNewRegUser() {
        return isNewRegUser == 1;
    }

    // reads back what Config.saveLocalUserInfo stored with saveToLocal(context, null)
    public static UserBean localUserBean(Context context) {
        // The storage key is the fully qualified class name, which SettingActivity also removes on
        // logout; moving or renaming UserBean changes the key, and JSON stored under the old key
        // is then no longer found.
        String json = LocalDataUtil.getStringValue(context, UserBean.class.getName(), "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Returns null when nothing is stored or the stored string is empty; otherwise a fresh
        // object on each call, not a shared instance.
        return new GsonBuilder().create().fromJson(json, UserBean.class);
    }

    public static class ProfileBean {

        private int gold;

        public int getGold() {
            return gold;
        }
    }
}

/*
 * Holds a user's profile values (avatar, name, Alipay account, phone, birth and gender) for
 * reading only: each field has a getter and none has a setter, so this class never changes them.
 */
package com.obrovex.android.request.bean;

public class UserInfoBean extends BaseBean {

    private String avatar;
    private String name;
    private String alipay;
    private String phone;
    private String birth;
    private int gender;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getAlipay() {
        return alipay;
    }

    public String getPhone() {
        return phone;
    }

    public String getBirth() {
        return birth;
    }

    public int getGender() {
        return gender;
    }
}

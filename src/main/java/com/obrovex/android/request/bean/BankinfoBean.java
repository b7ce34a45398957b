/*
 * Bank or payout account details: phone, a display phone, account, name and type. Account, name
 * and type have setters, so those three can be filled or edited locally, while both phone values
 * stay as loaded.
 */
package com.obrovex.android.request.bean;

public class BankinfoBean extends BaseBean {

    private String phone;
    private String display_phone;
    private String account;
    private String name;
    private String type;

    public String getPhone() {
        return phone;
    }

    public String getDisplay_phone() {
        return display_phone;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

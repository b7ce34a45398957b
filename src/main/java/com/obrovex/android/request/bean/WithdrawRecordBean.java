/*
 * Carries one withdrawal record's values for reading only, since each field has a getter and none
 * has a setter. The amount is a float, and the creation time stays a String, spelled created_at in
 * both field and getter.
 */
package com.obrovex.android.request.bean;

public class WithdrawRecordBean extends BaseBean {

    private float amount;
    private String name;
    private String avatar;
    private String msg;
    private String status;
    private String statusDesc;
    private String created_at;

    public float getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getCreated_at() {
        return created_at;
    }
}

/*
 * A feedback message with a from_user value, text, a date and a picture URL; only the picture URL
 * can be set after loading.
 */
package com.obrovex.android.request.bean;

public class FeedbackBean extends BaseBean {

    private int from_user;
    private String content;
    private String date;
    private String picMsgUrl;

    public int getFrom_user() {
        return from_user;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getPicMsgUrl() {
        return picMsgUrl;
    }

    public void setPicMsgUrl(String picMsgUrl) {
        this.picMsgUrl = picMsgUrl;
    }
}

/*
 * A message with a type, content, a link and a read flag stored as a string.
 */
package com.obrovex.android.request.bean;

public class MsgBean extends BaseBean {

    private String type;
    private String content;
    private String link;
    private String isread;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    /**
     * Only the string "1" counts as read; "0" or null give false.
     */
    public boolean isread() {
        return "1".equals(isread);
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }
}

/*
 * One user's entry: a nickname, an avatar URL and a completion count.
 */
package com.obrovex.android.request.bean;

public class QRCodeUserTask extends BaseBean {

    private String nickName;
    private String avatarUrl;
    private int completeCount;

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getCompleteCount() {
        return completeCount;
    }
}

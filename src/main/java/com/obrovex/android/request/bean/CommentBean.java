/*
 * A comment with an id, text, date, reply count and a mine flag, plus its author's id, avatar and
 * name in a nested UinfoBean.
 */
package com.obrovex.android.request.bean;

public class CommentBean extends BaseBean {

    private int id;
    private String comment;
    private String date;
    private int reply_count;
    private int isMine;
    private UinfoBean uinfo;

    public int getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public int getReply_count() {
        return reply_count;
    }

    /**
     * Only 1 counts as mine; 0 or any other value gives false.
     */
    public boolean isMine() {
        return isMine == 1;
    }

    public UinfoBean getUinfo() {
        return uinfo;
    }

    public static class UinfoBean {

        private int id;
        private String avatar;
        private String name;

        public int getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }
    }
}

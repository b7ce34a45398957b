/*
 * Adds a CommentBean in info and an integer article_id to the paged list, offset and has_more that
 * it inherits from ListBean, so one page carries all of them together.
 */
package com.obrovex.android.request.bean;

public class CommentReplyBean<T> extends ListBean<T> {
    private CommentBean info;
    private int article_id;

    public CommentBean getInfo() {
        return info;
    }

    public void setInfo(CommentBean info) {
        this.info = info;
    }

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }
}

/*
 * A channel with an id, a name and a show flag; needShow is true only for show 1, which
 * ArticleChannelActivity sets when a channel is moved into view.
 */
package com.obrovex.android.request.bean;

public class ArticleChannelBean extends BaseBean {

    private int id;
    private String name;
    private int show;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean needShow() {
        return show == 1;
    }

    public void setShow(int show) {
        this.show = show;
    }
}

/*
 * A slider item that holds only a title, a cover and a link, with no callback lists.
 */
package com.obrovex.android.request.bean;

public class HotSliderBean extends BaseBean {

    private String title;
    private String cover;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }
}

/*
 * A home slider item with a title, cover and link, plus two lists of callback strings: one for
 * when it is shown and one for when it is clicked.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class HomeSliderBean extends BaseBean {

    private String title;
    private String cover;
    private String link;
    private List<String> showCallback;
    private List<String> clickCallback;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }

    public List<String> getShowCallback() {
        return showCallback;
    }

    public List<String> getClickCallback() {
        return clickCallback;
    }
}

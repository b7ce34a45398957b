/*
 * A ListBean of T that adds a title and an int position.
 */
package com.obrovex.android.request.bean;

public class HotSliderListBean<T> extends ListBean<T> {

    private String title;
    private int position;

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }
}

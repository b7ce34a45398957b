/*
 * Holds one raw isfav int; unlike ArticleDetailBean.isfav(), nothing here turns it into a boolean.
 */
package com.obrovex.android.request.bean;

public class IsfavBean extends BaseBean{

    public IsfavBean() {
    }

    public int getIsfav() {
        return isfav;
    }

    public void setIsfav(int isfav) {
        this.isfav = isfav;
    }

    private int isfav;
}

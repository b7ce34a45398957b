/*
 * An item with a title, image and link, and an activity id kept as a string.
 */
package com.obrovex.android.request.bean;

public class HuoDongBean extends BaseBean {

    private String title;
    private String image;
    private String link;
    private String activityId;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getActivityId() {
        return activityId;
    }
}

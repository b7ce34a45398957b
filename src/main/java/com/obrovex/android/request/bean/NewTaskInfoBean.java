/*
 * A task with a title, a description, points, an int type and a finished flag.
 */
package com.obrovex.android.request.bean;

public class NewTaskInfoBean extends BaseBean {

    private String title;
    private String desc;
    private int point;
    private int type;
    private int isFinish;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getPoint() {
        return point;
    }

    public int getType() {
        return type;
    }

    /**
     * True only when isFinish is 1.
     */
    public boolean isFinish() {
        return isFinish == 1;
    }
}

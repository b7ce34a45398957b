/*
 * Holds one task's data: text values as strings, a remaining count as an int, two prices as
 * floats, and three int flags that are read back as booleans. The price appears both as the string
 * price and as the floats taskPrice and promotionPrice, kept separately with no conversion between
 * them. There are no setters.
 */
package com.obrovex.android.request.bean;

public class TaskBean extends BaseBean {

    private String id;
    private String title;
    private String price;
    private String desc;
    private String url;
    private String enddate;
    private int remain;
    private float promotionPrice;
    private float taskPrice;
    private String reqeustStatus;
    private String taskType;
    private String level;
    private String status;
    private String createdOn;
    /**
     * These three flags are stored as ints; isHighLevel(), isConfirmed() and priceDecided() each
     * return true only for exactly 1, so 0, 2 or -1 all read as false.
     */
    private int isHighLevel;
    private int isConfirmed;
    private int priceDecided;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getEnddate() {
        return enddate;
    }

    public int getRemain() {
        return remain;
    }

    public float getPromotionPrice() {
        return promotionPrice;
    }

    public float getTaskPrice() {
        return taskPrice;
    }

    public String getReqeustStatus() {
        return reqeustStatus;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getLevel() {
        return level;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public boolean isHighLevel() {
        return isHighLevel == 1;
    }

    public boolean isConfirmed() {
        return isConfirmed == 1;
    }

    public boolean priceDecided() {
        return priceDecided == 1;
    }
}

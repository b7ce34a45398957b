/*
 * A QR code task item: id, name, price, task type, and created and end dates as strings; int
 * counters for taken, completed and remaining; and a share link with its description. Prices and
 * dates are kept as strings, so any arithmetic or date handling is left to the code that reads
 * them.
 */
package com.obrovex.android.request.bean;

public class QrcodeItemBean extends BaseBean {

    private String id;
    private String qrcodeName;
    private String qrcodePrice;
    private String taskType;
    private String createdOn;
    private String taskEndDate;
    private int takenCount;
    private int completedCount;
    private int remainingTasks;
    private String shareLink;
    private String shareDesc;

    public String getId() {
        return id;
    }

    public String getQrcodeName() {
        return qrcodeName;
    }

    public String getQrcodePrice() {
        return qrcodePrice;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getTaskEndDate() {
        return taskEndDate;
    }

    public int getTakenCount() {
        return takenCount;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public int getRemainingTasks() {
        return remainingTasks;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getShareDesc() {
        return shareDesc;
    }
}

/*
 * Describes one share task: its qrcode sequence, name, price and status, the task counts, share
 * title, text and link, creation and end dates, and a list of QRCodeUserTask entries. Every field
 * has a getter and setter; isMyTask reads only as a boolean, and taskEndDate and completUsers are
 * public fields too. Price and status each come as a value plus a separate description string, and
 * nothing here keeps the two in step. Extending BaseBean lets the whole object be written out as
 * JSON.
 */
package com.obrovex.android.request.bean;

import java.util.List;

/**
 *
 * 分享任务详情
 **/
public class QrcodeDetailBean extends BaseBean {

    private String taskUrl;
    private String qrcodeName;
    private String qrcodeStatus;

    /**
     * 0  定制分享文本
     * 1  定制分享图片
     */
    private String taskType;
    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }


    public int getRemainingTasks() {
        return remainingTasks;
    }

    public void setRemainingTasks(int remainingTasks) {
        this.remainingTasks = remainingTasks;
    }

    /**
     * 剩余任务量
     */
    private int remainingTasks;

    public int getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public int getTakenCount() {
        return takenCount;
    }

    public void setTakenCount(int takenCount) {
        this.takenCount = takenCount;
    }

    /**
     * 已完成任务数
     */
    private int completedCount;

    /**
     * 已领取任务数
     */
    private int takenCount;



    /**
     * Public as well as having accessors, so code can assign it directly and bypass
     * setTaskEndDate; Gson still writes it like the private fields.
     */
    public String taskEndDate;

    public String getTaskEndDate() {
        return taskEndDate;
    }

    public void setTaskEndDate(String taskEndDate) {
        this.taskEndDate = taskEndDate;
    }

    public String getQrcodeSeq() {
        return qrcodeSeq;
    }

    public void setQrcodeSeq(String qrcodeSeq) {
        this.qrcodeSeq = qrcodeSeq;
    }

    public String getQrcodeName() {
        return qrcodeName;
    }

    public void setQrcodeName(String qrcodeName) {
        this.qrcodeName = qrcodeName;
    }

    public float getQrcodePrice() {
        return qrcodePrice;
    }

    public void setQrcodePrice(float qrcodePrice) {
        this.qrcodePrice = qrcodePrice;
    }

    public String getQrcodeImgUrl() {
        return qrcodeImgUrl;
    }

    public void setQrcodeImgUrl(String qrcodeImgUrl) {
        this.qrcodeImgUrl = qrcodeImgUrl;
    }

    public String getQrcodeStatus() {
        return qrcodeStatus;
    }

    public void setQrcodeStatus(String qrcodeStatus) {
        this.qrcodeStatus = qrcodeStatus;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    private String qrcodeSeq;
    /**
     * A float, so prices are binary approximations; the separate qrcodePriceDesc string is what
     * holds a ready-made text form.
     */
    private float qrcodePrice;
    private String qrcodeImgUrl;
    private String taskDescription;

    /**
     * Kept as a string identifier with the leading underscore in its name, which is also the key
     * Gson writes.
     */
    private String _id;
    private String createdOn;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getQrcodePriceDesc() {
        return qrcodePriceDesc;
    }

    public void setQrcodePriceDesc(String qrcodePriceDesc) {
        this.qrcodePriceDesc = qrcodePriceDesc;
    }

    public String getQrcodeStatusDesc() {
        return qrcodeStatusDesc;
    }

    public void setQrcodeStatusDesc(String qrcodeStatusDesc) {
        this.qrcodeStatusDesc = qrcodeStatusDesc;
    }

    private String qrcodePriceDesc;
    private String qrcodeStatusDesc;

    /**
     * True only when isMyTask is exactly 1. The setter is named setMyTask and takes an int, so it
     * stores the raw number rather than a boolean.
     */
    public boolean isMyTask(){
        return isMyTask == 1;
    }
    public void setMyTask(int myTask) {
        isMyTask = myTask;
    }

    private int isMyTask;


    private String shareLink;
    private String shareDesc;

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    private String shareTitle;

    /**
     * Public and with no default, so it can be null, and code can replace it without going through
     * setCompletUsers.
     */
    public List<QRCodeUserTask> completUsers;

    public List<QRCodeUserTask> getCompletUsers() {
        return completUsers;
    }

    public void setCompletUsers(List<QRCodeUserTask> completUsers) {
        this.completUsers = completUsers;
    }
}

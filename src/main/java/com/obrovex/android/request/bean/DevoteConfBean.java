/*
 * Holds a configuration of integer switches, string amount and rate values, and a list of
 * PopupBean entries, all read and written through plain accessors. Because it extends BaseBean, it
 * can be written out with toJsonString or saveToLocal, whose storage key is this class name plus
 * an optional suffix.
 */
package com.obrovex.android.request.bean;

import java.util.List;

/**
 *
 * 广告投放配置
 **/
public class DevoteConfBean extends BaseBean {

    private int adhub_txt;
    private int task_id;//任务id
    private int video_ad;//视频广告

    /**
     * 首页底部悬浮广告
     */
    private int b_ad = 100;


    /**
     * 限额
     */
    private String devoteAmountLimit;

    /**
     * 提成比例
     */
    private String tudiDevoteRate;
    private String tusunDevoteRate;

    /**
     * Has no default list, so getPopupBeanList returns null until it is set and callers that
     * iterate it need a null check.
     */
    private List<PopupBean> popupBeanList;

    public int getAdhub_txt() {
        return adhub_txt;
    }

    public void setAdhub_txt(int adhub_txt) {
        this.adhub_txt = adhub_txt;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getVideo_ad() {
        return video_ad;
    }

    public void setVideo_ad(int video_ad) {
        this.video_ad = video_ad;
    }

    public int getB_ad() {
        return b_ad;
    }

    public void setB_ad(int b_ad) {
        this.b_ad = b_ad;
    }

    public List<PopupBean> getPopupBeanList() {
        return popupBeanList;
    }

    public void setPopupBeanList(List<PopupBean> popupBeanList) {
        this.popupBeanList = popupBeanList;
    }

    public String getDevoteAmountLimit() {
        return devoteAmountLimit;
    }

    public void setDevoteAmountLimit(String devoteAmountLimit) {
        this.devoteAmountLimit = devoteAmountLimit;
    }

    public String getTudiDevoteRate() {
        return tudiDevoteRate;
    }

    public void setTudiDevoteRate(String tudiDevoteRate) {
        this.tudiDevoteRate = tudiDevoteRate;
    }

    public String getTusunDevoteRate() {
        return tusunDevoteRate;
    }

    public void setTusunDevoteRate(String tusunDevoteRate) {
        this.tusunDevoteRate = tusunDevoteRate;
    }

}

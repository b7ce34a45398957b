/*
 * Pairs a qrcode sequence string with a TaskBean, both held as plain references and written to
 * JSON through BaseBean.
 */
package com.obrovex.android.request.bean;

public class QrcodeSeqBean extends BaseBean {
    public String getQrcodeSeq() {
        return qrcodeSeq;
    }

    public void setQrcodeSeq(String qrcodeSeq) {
        this.qrcodeSeq = qrcodeSeq;
    }

    public TaskBean getTask() {
        return task;
    }

    public void setTask(TaskBean task) {
        this.task = task;
    }

    private String qrcodeSeq;
    private TaskBean task;
}

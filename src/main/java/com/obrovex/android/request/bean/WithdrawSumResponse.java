/*
 * Combines a WithdrawRecordSum under data with a list of WithdrawRecordBean entries. Neither has a
 * default, so both getters return null until they are set.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class WithdrawSumResponse extends BaseBean {
    public WithdrawRecordSum getData() {
        return data;
    }

    public void setData(WithdrawRecordSum data) {
        this.data = data;
    }

    public List<WithdrawRecordBean> getList() {
        return list;
    }

    public void setList(List<WithdrawRecordBean> list) {
        this.list = list;
    }

    private WithdrawRecordSum data;
    private List<WithdrawRecordBean> list;
}

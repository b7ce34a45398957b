/*
 * Adds date and total_income strings to the paged ListBean, kept as text with no parsing, so each
 * page carries these two values with its list and paging fields.
 */
package com.obrovex.android.request.bean;

/**
 * 更细的列表
 * @param <T>
 */
public class EarnListBean<T>  extends ListBean<T> {

    private String date;
    private String total_income;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotal_income() {
        return total_income;
    }

    public void setTotal_income(String total_income) {
        this.total_income = total_income;
    }

}

/*
 * Holds a task request's details and status as strings only, including the planned task totals and
 * the expected price. Any arithmetic on those numbers needs parsing first, and must cope with null
 * or non-numeric text. There are no setters.
 */
package com.obrovex.android.request.bean;

public class TaskRequestInfoBean extends BaseBean {

    private String companyName;
    private String planedTotalTasks;
    private String planedTotalTasksPerDay;
    private String expectedPrice;
    private String contactName;
    private String mobileNumber;
    private String expirence;
    private String status;
    private String statusDesc;

    public String getCompanyName() {
        return companyName;
    }

    public String getPlanedTotalTasks() {
        return planedTotalTasks;
    }

    public String getPlanedTotalTasksPerDay() {
        return planedTotalTasksPerDay;
    }

    public String getExpectedPrice() {
        return expectedPrice;
    }

    public String getContactName() {
        return contactName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getExpirence() {
        return expirence;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }
}

/*
 * Carries agency request details (company, business text, daily task ability, covered cities,
 * mobile number, proposer, status text) as plain strings, read only through getters. The class has
 * no setters or logic, so it never changes these values, and any field left unfilled stays null.
 */
package com.obrovex.android.request.bean;

public class RequestAgencyInfoBean extends BaseBean {

    private String companyName;
    private String businessDesc;
    private String dailyTasksAbility;
    private String coverCities;
    private String mobileNumber;
    private String proposerName;
    private String statusDesc;

    public String getCompanyName() {
        return companyName;
    }

    public String getBusinessDesc() {
        return businessDesc;
    }

    public String getDailyTasksAbility() {
        return dailyTasksAbility;
    }

    public String getCoverCities() {
        return coverCities;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getProposerName() {
        return proposerName;
    }

    public String getStatusDesc() {
        return statusDesc;
    }
}

/*
 * Carries two integer flags from an agency check. is_agency is read as a boolean that is true only
 * when it is exactly 1, while inAgencyreqeust is returned as the raw int.
 */
package com.obrovex.android.request.bean;

public class CheckAgencyBean {
    /**
     * 正在请求代理运营
     */
    private int inAgencyreqeust;
    /**
     * 是否代理过认证
     */
    private int is_agency;

    public int getInAgencyreqeust() {
        return inAgencyreqeust;
    }

    public void setInAgencyreqeust(int inAgencyreqeust) {
        this.inAgencyreqeust = inAgencyreqeust;
    }

    public boolean isAgency() {
        return is_agency == 1;
    }

    public void setIs_agency(int is_agency) {
        this.is_agency = is_agency;
    }

}

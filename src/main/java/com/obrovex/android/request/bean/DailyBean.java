/*
 * One dated entry with a title, an amount kept as a string, a description and a source, plus an
 * advance flag.
 */
package com.obrovex.android.request.bean;

public class DailyBean extends BaseBean {

    private String title;
    private String create_time;
    private String amount;
    private String description;
    private String from;
    private int isAdvance;

    public String getTitle() {
        return title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getFrom() {
        return from;
    }

    /**
     * True only when isAdvance is 1.
     */
    public boolean isAdvance() {
        return isAdvance == 1;
    }
}

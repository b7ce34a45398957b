/*
 * Holds one int count, 0 until set, with a getter only.
 */
package com.obrovex.android.request.bean;

public class UnreadcountBean extends BaseBean {

    private int count;

    public int getCount() {
        return count;
    }
}

/*
 * Holds one keyword string, read through a getter only and null until filled.
 */
package com.obrovex.android.request.bean;

public class Searchs extends BaseBean {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}

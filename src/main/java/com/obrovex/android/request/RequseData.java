/*
 * Reply envelope like BaseResponse, except that data is a list of T; it also holds a success flag
 * and an rm string.
 */
package com.obrovex.android.request;

import java.util.List;

public class RequseData<T> {

    private boolean success;
    private List<T> data;
    private String rm;

    public boolean isSuccess() {
        return success;
    }

    public List<T> getData() {
        return data;
    }

    public String getRm() {
        return rm;
    }
}

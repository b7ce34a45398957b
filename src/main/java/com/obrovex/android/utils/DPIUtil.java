/*
 * Converts dp to pixels using the screen density, rounding half up: 10dp at density 2.75 gives
 * 27.5 + 0.5 = 28.0, which becomes 28.
 */
package com.obrovex.android.utils;

import com.obrovex.android.base.BaseApplication;

public class DPIUtil {

    public static int dip2px(float dpValue) {
        float scale = BaseApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

/*
 * Measures a view with unspecified width and height so its measured size fits its content; below
 * Lollipop it does nothing.
 */
package com.obrovex.android.utils;

import android.os.Build;
import android.view.View;

public class CommonUtil {
    public static void measureWidthAndHeight(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            view.measure(widthSpec, heightSpec);
    }
}

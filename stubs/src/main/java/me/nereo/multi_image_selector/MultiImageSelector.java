// Stand-in for the MultiImageSelector library: opens MultiImageSelectorActivity, which hands on
// to the system's image picker.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

public class MultiImageSelector {
    private int count = 9;
    private boolean multi;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MULTI, multi);
        // The library's own picker stops at count, while here extra picks are only dropped
        // afterwards.
        activity.startActivityForResult(intent, requestCode);
    }
}

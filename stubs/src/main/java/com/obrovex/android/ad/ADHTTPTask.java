// Stand-in for the ad server request: the ad server can't be had, so this request never finds an ad
// and the article shows none.
package com.obrovex.android.ad;

import android.content.Context;

public class ADHTTPTask {

    public ADHTTPTask(Context context) {
    }

    public void execute() {
    }
}

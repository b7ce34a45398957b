// Stand-in for the AdHub ads SDK: a loaded native ad.
package com.hubcloud.adhubsdk;

import java.util.ArrayList;

public interface NativeAdResponse {

    ArrayList<String> getImageUrls();

    ArrayList<String> getTexts();
}

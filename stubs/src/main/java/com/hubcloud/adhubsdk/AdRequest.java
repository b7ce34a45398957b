// Stand-in for the AdHub ads SDK: a banner ad request.
package com.hubcloud.adhubsdk;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

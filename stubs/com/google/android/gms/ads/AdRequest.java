// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): lets the app's ad
// code run; nothing is fetched or drawn.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

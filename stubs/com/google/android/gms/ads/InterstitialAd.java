// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): lets the app's ad
// code run; nothing is fetched or drawn.
// An interstitial counts as loaded after loadAd(); show() uses it up and, as nothing is drawn, is
// closed at once. Each step tells the listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
        if (mListener != null) {
            mListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        if (mListener != null) {
            mListener.onAdClosed();
        }
    }
}

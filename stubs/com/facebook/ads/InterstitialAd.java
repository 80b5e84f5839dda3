// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): lets the
// app's ad code run; nothing is fetched or drawn.
// An interstitial counts as loaded after loadAd(); show() uses it up and, as nothing is drawn, is
// dismissed at once. Each step tells the listener.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mLoaded = true;
        if (mListener != null) {
            mListener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        if (mListener != null) {
            mListener.onInterstitialDisplayed(this);
            mListener.onInterstitialDismissed(this);
        }
    }

    public void destroy() {
        mLoaded = false;
    }
}

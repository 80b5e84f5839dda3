// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): lets the app's ad
// code run; nothing is fetched or drawn.
// A banner is a plain View that can be added to a layout; it takes no room, as it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}

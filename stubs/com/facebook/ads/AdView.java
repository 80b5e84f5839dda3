// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): lets the
// app's ad code run; nothing is fetched or drawn.
// A banner is a plain View that can be added to a layout; it takes no room, as it shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}

// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): lets the app's ad
// code run; nothing is fetched or drawn.
package com.google.android.gms.ads;

public enum AdSize {
    BANNER, MEDIUM_RECTANGLE, LEADERBOARD, SMART_BANNER
}

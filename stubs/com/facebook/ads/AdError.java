// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): lets the
// app's ad code run; nothing is fetched or drawn.
package com.facebook.ads;

public class AdError {
}

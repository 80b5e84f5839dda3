// Stand-in for the Amazon Mobile Analytics client (an analytics service, not served here): lets
// the app's session and event calls run; nothing is recorded or sent.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

public class MobileAnalyticsManager {
    private static MobileAnalyticsManager sInstance;
    private final SessionClient mSessionClient = new SessionClient();
    private final EventClient mEventClient = new EventClient();

    protected MobileAnalyticsManager() {
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId, String identityPoolId) {
        if (sInstance == null) {
            sInstance = new MobileAnalyticsManager();
        }
        return sInstance;
    }

    public SessionClient getSessionClient() {
        return mSessionClient;
    }

    public EventClient getEventClient() {
        return mEventClient;
    }
}

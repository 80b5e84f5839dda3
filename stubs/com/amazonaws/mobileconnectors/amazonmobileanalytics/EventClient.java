// Stand-in for the Amazon Mobile Analytics client (an analytics service, not served here): lets
// the app's session and event calls run; nothing is recorded or sent.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class EventClient {
    public void submitEvents() {
    }
}

// Stand-in for Google Analytics' GoogleAnalytics: not served by any registry; hands out Trackers
// that keep and log their hits on the device instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Hits are never dispatched by this stand-in, so the period is only logged. */
    public void setLocalDispatchPeriod(int seconds) {
        Log.i("GoogleAnalytics", "local dispatch period " + seconds + "s");
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

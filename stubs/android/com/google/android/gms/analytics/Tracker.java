// Stand-in for Google Analytics' Tracker: not served by any registry; keeps its hits in a list and
// logs each one.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** The name is added to every later hit as "screen". */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        hit.put("tid", trackingId);
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        hits.add(hit);
        Log.i("Tracker", "hit " + hits.size() + ": " + hit);
    }

    // Nothing is collected automatically by this stand-in; these settings have no effect.
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}

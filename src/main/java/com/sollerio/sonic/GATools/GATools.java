/*
 * Sends a screen-view hit under the given name through the tracker held statically on
 * MainActivity, or through a tracker built from the given activity while that field is still null.
 */
package com.sollerio.sonic.GATools;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sollerio.sonic.BasicFunction.Acitvity.MainActivity;

/**
 * Reports screens to analytics, through the tracker that MainActivity creates at start.
 */
public class GATools {

    public static void screenListener(Activity activity, String name) {
        Tracker tracker = MainActivity.tracker;
        if (tracker == null) {
            // A tracker built here stays local, so every call made before MainActivity's tracker
            // is set builds a new one.
            tracker = GoogleAnalytics.getInstance(activity).newTracker("UA-00000000-0");
        }
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}

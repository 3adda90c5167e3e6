// Stand-in for Google Analytics v2, which no registry serves: hands out the one Tracker.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker getDefaultTracker() {
        return EasyTracker.getTracker();
    }
}

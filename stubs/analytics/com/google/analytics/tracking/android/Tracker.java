// Stand-in for Google Analytics v2, which no registry serves: writes each hit to the Android log.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    static final String TAG = "GAV2";

    public void sendView(String screen) {
        Log.i(TAG, "view " + screen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void sendException(String description, boolean fatal) {
        Log.i(TAG, "exception " + description + " fatal=" + fatal);
    }

    public void sendTransaction(Transaction transaction) {
        Log.i(TAG, "transaction " + transaction);
    }
}

// Stands in for the Google Analytics SDK (v2): no analytics service is reached; hits are queued
// by the trackers and written to the log by GAServiceManager.dispatch().
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setDebug(boolean debug) {
    }

    public Tracker getTracker(String account) {
        return new Tracker(account);
    }
}

// Stands in for the Google Analytics SDK's GAServiceManager: dispatch() writes the queued hits to
// the log, in place of sending them, and empties the queue.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GAServiceManager {
    private static final GAServiceManager sInstance = new GAServiceManager();
    private final List<String> mHits = new ArrayList<String>();

    public static GAServiceManager getInstance() {
        return sInstance;
    }

    /** Hits leave only on dispatch(), whatever the period. */
    public void setDispatchPeriod(int seconds) {
    }

    synchronized void queue(String hit) {
        mHits.add(hit);
    }

    public synchronized void dispatch() {
        for (String hit : mHits) {
            Log.i("GAServiceManager", "dispatch " + hit);
        }
        mHits.clear();
    }
}

// Stands in for the Google Analytics SDK's Tracker: each call queues a hit for its account.
package com.google.analytics.tracking.android;

public class Tracker {
    private final String mAccount;

    Tracker(String account) {
        mAccount = account;
    }

    /**
     * Here this queues a hit at once. The SDK's Tracker keeps the dimension for the next hit sent.
     */
    public void setCustomDimension(int index, String value) {
        GAServiceManager.getInstance().queue(mAccount + " dimension " + index + "=" + value);
    }

    public void setStartSession(boolean start) {
        GAServiceManager.getInstance().queue(mAccount + " session start=" + start);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        GAServiceManager.getInstance().queue(mAccount + " event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void trackView(String page) {
        GAServiceManager.getInstance().queue(mAccount + " view " + page);
    }

    public void trackException(String description, boolean fatal) {
        GAServiceManager.getInstance().queue(mAccount + " exception " + description + " fatal=" + fatal);
    }
}

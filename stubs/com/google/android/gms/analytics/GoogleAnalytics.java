// Stand-in for the analytics SDK (not served by any registry): no server; hits are logged.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
    static final String TAG = "GAv4";
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Hits are logged as they are sent, so there is nothing left to dispatch.
     */
    public void dispatchLocalHits() {
        Log.v(TAG, "dispatchLocalHits");
    }
}

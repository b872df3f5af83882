/*
 * Hands out one analytics Tracker per Target from a single process-wide instance. initialize must
 * run before any getInstance call, which otherwise throws, and later initialize calls keep the
 * first instance. get builds a target's Tracker on its first request and returns that same Tracker
 * afterwards.
 */
package com.torvelia.acpemodus;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one analytics Tracker per target, made on first use from GoogleAnalytics.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static final String TRACKING_ID = "UA-00000000-0";
    private static AnalyticsTrackers instance;

    private final Map<Target, Tracker> trackers = new HashMap<>();
    private final Context context;

    private AnalyticsTrackers(Context context) {
        // Keeps the application context, so the instance holds no reference to the activity that
        // passed it in.
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    /**
     * Synchronized so two threads asking for the same target at once cannot both build a Tracker;
     * every target is created with the one TRACKING_ID.
     */
    public synchronized Tracker get(Target target) {
        Tracker tracker = trackers.get(target);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(TRACKING_ID);
            trackers.put(target, tracker);
        }
        return tracker;
    }
}

/*
 * A singleton that must be set up with init(). getInstance() returns null until then. Every
 * logging method ends in logCount, which writes a debug log line and adds to a per-event integer
 * in private preferences.
 */
package com.welmevan.popmusic.collections.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The app's event log: each event goes to the log and is counted in the "analytics" preferences.
 */
public class Analytics {
    private static Analytics instance;
    private final SharedPreferences counts;

    /**
     * Private, so the only instance is the one init builds.
     */
    private Analytics(Context context) {
        counts = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the application context. Calling init again replaces the instance.
     */
    public static void init(Context context) {
        instance = new Analytics(context.getApplicationContext());
    }

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(String event) {
        logCount(event, 1);
    }

    /** An event in categories: counted as "category_action_label". */
    public void trackEvent(String category, String action, String label, long value) {
        // Example: ("play", "tap", "home", 3) adds 3 to "play_tap_home". The value is narrowed to
        // int.
        logCount(category + "_" + action + "_" + label, (int) value);
    }

    public void logScreen(Activity activity, String screen) {
        // The activity argument is not used. Only the screen name forms the event.
        logEvent("screen_" + screen);
    }

    /**
     * Synchronized so that concurrent calls do not lose each other's read-add-write. Two
     * logEvent("x") calls leave "x" at 2.
     */
    public synchronized void logCount(String event, int count) {
        Log.d("Analytics", event + " +" + count);
        counts.edit().putInt(event, counts.getInt(event, 0) + count).apply();
    }

}

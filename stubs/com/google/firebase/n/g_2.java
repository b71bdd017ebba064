// Stand-in for Firebase's internal HeartBeatInfoStorage (not served here): a heart beat is due
// once a day, per SDK tag (d) and globally (c); asking marks it sent.
package com.google.firebase.n;

import android.content.Context;
import android.content.SharedPreferences;

public class g_2 {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static g_2 instance;
    private final SharedPreferences prefs;

    private g_2(Context context) {
        prefs = context.getSharedPreferences("FirebaseHeartBeat", Context.MODE_PRIVATE);
    }

    public static synchronized g_2 a(Context context) {
        if (instance == null) {
            instance = new g_2(context);
        }
        return instance;
    }

    public synchronized boolean d(String tag, long time) {
        return due(tag, time);
    }

    public synchronized boolean c(long time) {
        return due("fire-global", time);
    }

    private boolean due(String key, long time) {
        if (time - prefs.getLong(key, -DAY) < DAY) {
            return false;
        }
        prefs.edit().putLong(key, time).apply();
        return true;
    }
}

package com.welmevan.popmusic.collections.ads;

import android.content.Context;

import com.welmevan.popmusic.collections.prefs.SettingsStore;

/**
 * The ad state of one detail screen: whether its close goes to the Facebook interstitial, which
 * the list shows, instead of the AdMob one.
 */
public class AdSession {
    public static int adSessionCount;
    /**
     * Created on first use and kept for the whole process.
     */
    private static AdSession instance;

    public static AdSession getInstance(Context context) {
        if (instance == null) {
            instance = new AdSession();
        }
        return instance;
    }

    /** While supported, until the list has shown it (AdHelper.setInterAdsPending(false)). */
    public boolean shouldShowFanInter() {
        // Needs both the "supportFanInter" setting and AdHelper.interAdsPending to be true.
        return SettingsStore.getInstance().getBoolean("supportFanInter") && AdHelper.interAdsPending;
    }
}

/*
 * Manages one interstitial ad for one activity. create loads the first ad, and each load keeps at
 * most one ad in interstitialAd. Showing takes the ad out of that field, so it cannot be shown
 * twice, and a reload starts when the ad is dismissed or fails to show. A close request sets
 * closing, and finishClosing sends the close broadcast only while that flag is set, so swipe ads
 * never close the screen. After destroy drops the ad and the activity, loadAd does nothing.
 */
package com.welmevan.popmusic.collections.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.tracking.Analytics;

/**
 * The detail screen's interstitial, unit "inter_unit_id". It shows when the screen closes, at most
 * once per "waitingShowNextInter" seconds, and while swiping every "interSwipeCount" pages, at most
 * once per "waitingShowInterWhenSwipe" seconds. Once a closing screen's ad is done or can't show,
 * the screen is told to close.
 */
public class InterstitialManager {
    private Activity activity;
    private InterstitialAd interstitialAd;
    private AdEventListener adEventListener;
    /**
     * True from showThenClose until the close broadcast is sent. finishClosing also runs for swipe
     * ads, but does nothing without this flag.
     */
    private boolean closing;
    private int swipeCount;
    /**
     * Time in milliseconds of the last ad that reached the screen. It starts at 0, so the first
     * due ad is never held back by the wait.
     */
    private long lastShown;

    private InterstitialManager(Activity activity) {
        this.activity = activity;
    }

    public static InterstitialManager create(Activity activity) {
        InterstitialManager manager = new InterstitialManager(activity);
        manager.loadAd();
        return manager;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.adEventListener = listener;
    }

    public void loadAd() {
        if (activity == null) {
            return;
        }
        InterstitialAd.load(activity, SettingsStore.getInstance().getString("inter_unit_id"), AdHelper.createAdRequest(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // A successful load resets the shared retry counter that
                        // AdHelper.retryLoad uses.
                        AdHelper.interstitialRetryCount = 0;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                        AppLogger.d("Interstitial failed to load: " + error.getMessage());
                        AdHelper.retryLoad();
                    }
                });
    }

    public boolean isAdLoaded() {
        return interstitialAd != null;
    }

    /** The detail screen closes: show the ad if one is due, then let the screen close. */
    public void showThenClose(boolean active) {
        closing = true;
        // When no ad is loaded or the wait has not passed, the screen closes right away without an
        // ad.
        if (!showIfDue("waitingShowNextInter")) {
            finishClosing();
        }
    }

    /** Between pages: keep an ad ready for the next show. */
    public void preloadIfNeeded() {
        if (!isAdLoaded()) {
            loadAd();
        }
    }

    /** A page was swiped to. */
    public void onPageSwiped() {
        swipeCount++;
        // With the default of 3, the third swipe checks for an ad. If none can show, swipeCount
        // keeps growing and every later swipe tries again until one shows and resets it.
        if (swipeCount >= SettingsStore.getInstance().getInt("interSwipeCount", 3) && showIfDue("waitingShowInterWhenSwipe")) {
            swipeCount = 0;
        }
    }

    public void destroy() {
        interstitialAd = null;
        activity = null;
    }

    private boolean showIfDue(String waitKey) {
        // The setting is in seconds, so a value of 30 gives a 30000 ms gap after lastShown; a
        // missing key means no wait.
        long wait = SettingsStore.getInstance().getLong(waitKey, 0L) * 1000L;
        if (!isAdLoaded() || System.currentTimeMillis() - lastShown < wait) {
            return false;
        }
        InterstitialAd ad = interstitialAd;
        // Cleared before showing, so a second call cannot reuse the same ad.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // lastShown is set only when the ad actually appears, not when show is called.
                lastShown = System.currentTimeMillis();
                Analytics.getInstance().logEvent("e1_inter_showed");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                finishClosing();
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                // The listener hears only about failures to show.
                if (adEventListener != null) {
                    adEventListener.onAdEvent();
                }
                finishClosing();
                loadAd();
            }
        });
        ad.show(activity);
        return true;
    }

    private void finishClosing() {
        if (closing) {
            closing = false;
            MainApplication.getInstance().sendCloseDetailBroadcast();
        }
    }
}

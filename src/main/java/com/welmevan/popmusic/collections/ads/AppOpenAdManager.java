/*
 * Loads, caches and shows a single app-open ad through one shared instance. The instance is its
 * own load callback: a success stores the ad with its load time and schedules AdHelper's delayed
 * check, and a failure goes to AdHelper.retryAppOpenLoad. It registers for activity callbacks to
 * remember the last resumed BaseActivity, which the ad is shown on and whose banner is hidden and
 * later resumed. It also observes the process lifecycle, so a load starts on ON_CREATE. An ad
 * older than four hours counts as unavailable, and each shown or failed ad is dropped and replaced
 * by a new load.
 */
package com.welmevan.popmusic.collections.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.welmevan.popmusic.collections.BaseActivity;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.tracking.Analytics;

/**
 * Utility class for AppOpenAds.
 */
public class AppOpenAdManager extends AppOpenAd.AppOpenAdLoadCallback implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    @SuppressLint("StaticFieldLeak")
    private static AppOpenAdManager instance;
    /**
     * Last resumed BaseActivity; null until one resumes, and used for showing and for the banner
     * calls.
     */
    private Activity currentActivity;
    private String adUnitId;
    private int orientation;
    /**
     * Loaded ad not yet shown; null before the first load and after each show, failed show or
     * reset.
     */
    private AppOpenAd appOpenAd;
    /**
     * Wall-clock time of the last successful load, compared against expiryMillis.
     */
    private long loadTimeMillis = 0;
    private long expiryMillis;
    /**
     * True from a shown ad until it is dismissed; showAd refuses while it is set.
     */
    private boolean isShowingAd = false;

    /**
     * Every new instance, including one rebuilt after reset, registers itself again. Adding the
     * process observer brings it up to the current state, so ON_CREATE reaches it and starts a
     * load.
     */
    private AppOpenAdManager() {
        this.configure(MainApplication.getInstance());
        MainApplication.getInstance().registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Creates the instance on the first call or the first call after reset.
     */
    public static AppOpenAdManager getInstance() {
        if (instance == null) {
            synchronized (AppOpenAdManager.class) {
                instance = new AppOpenAdManager();
            }
        }
        return instance;
    }

    private void configure(Context context) {
        adUnitId = context.getString(R.string.admod_ad_app_open_ads_id);
        orientation = 1;
        // Four hours: 1000 * 3600 * 4 = 14,400,000 ms, made long by the 4L factor.
        expiryMillis = 1000 * 3600 * 4L;
    }

    private boolean isAdAvailable() {
        return appOpenAd != null && !isAdExpired();
    }

    /**
     * An ad loaded five hours ago gives 18,000,000 ms, above the limit, so it is expired.
     */
    private boolean isAdExpired() {
        return System.currentTimeMillis() - loadTimeMillis > expiryMillis;
    }

    /**
     * Starts an asynchronous load with this object as callback, using the application context so
     * no activity is needed.
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return;
        }

        AppOpenAd.load(MainApplication.getInstance(), adUnitId, AdHelper.createAdRequest(), orientation,
                this);
    }

    /**
     * Called when an activity is created.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only BaseActivity instances are kept, which the banner casts in the full-screen callback
        // rely on.
        if (activity instanceof BaseActivity) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Do nothing.
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Do nothing.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Do nothing.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Do nothing.
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AppLogger.d("Failed to load an ad: " + loadAdError.getMessage());

        // AdHelper picks another load or the delayed check, based on its shared app-open counter.
        AdHelper.retryAppOpenLoad();
    }

    /**
     * Runs when the process lifecycle delivers ON_CREATE to this observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onApplicationBecameActive() {
        this.loadAd();
    }

    @Override
    public void onAdLoaded(AppOpenAd appOpenAd) {
        super.onAdLoaded(appOpenAd);
        AppLogger.d("AppOpenAd loaded");

        // Stores the ad and its load time, attaches the shared full-screen callback, then
        // schedules AdHelper's delayed check.
        loadTimeMillis = System.currentTimeMillis();
        this.appOpenAd = appOpenAd;
        this.appOpenAd.setFullScreenContentCallback(fullScreenCallback);
        AdHelper.scheduleRetry();
    }

    /**
     * Shared callback attached to each loaded ad; it keeps isShowingAd, the banner and the
     * logger's full-screen flag in step with the ad.
     */
    private final FullScreenContentCallback fullScreenCallback =
            new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    super.onAdDismissedFullScreenContent();

                    // Clearing the flag lets showAd work again.
                    isShowingAd = false;
                    AppLogger.d(">>>>>> onAdDismissedFullScreenContent");
                    try {
                        AppLogger.setFullScreenAdShowing(currentActivity, false);

                        // The current activity's banner resumes one second later on the main
                        // thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(this::refreshActivity, 1000);
                    } catch (ClassCastException e) {
                        AppLogger.logError(e);
                    }
                }

                private void refreshActivity() {
                    ((BaseActivity) currentActivity).resumeBanner();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    // Called when an impression is recorded for an ad.
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Analytics.getInstance().logEvent("e1_open_ad_showed");
                    AnalyticsTracker.getInstance().logAdShown("openAd", "Success");

                    // Stays true until dismissal, so showAd keeps refusing while a replacement
                    // loads in the background.
                    isShowingAd = true;
                    ((BaseActivity) currentActivity).hideBanner();
                    AppLogger.setFullScreenAdShowing(MainApplication.getInstance(), true);
                    AppLogger.d(">>>>>> onAdShowedFullScreenContent");

                    // An ad is shown once, so it is released and the next one requested right
                    // away.
                    appOpenAd = null;
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    AppLogger.d(">>>>>> OpenAd onAdFailedToShowFullScreenContent " + adError.getMessage());
                    Analytics.getInstance().logEvent("e1_open_ad_load_success_show_fail");
                    AnalyticsTracker.getInstance().logAdShown("openAd", "LoadSuccessShowFail");

                    // The failed ad is dropped and a new load starts, as after a show.
                    appOpenAd = null;
                    loadAd();
                }
            };

    /**
     * Clears the static reference and undoes this manager's registrations. The next getInstance
     * builds a new manager and runs its registrations again.
     */
    public void reset() {
        MainApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        instance = null;
        appOpenAd = null;
        isShowingAd = false;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAd() {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            AppLogger.d("Can't show the ad: Already showing the ad");
            return;
        }

        // If the app open ad isn't available, we won't show it.
        if (!isAdAvailable()) {
            AppLogger.d("Can't show the ad: Ad not available");
            Analytics.getInstance().logEvent("e1_open_ad_fail_to_show");
            AnalyticsTracker.getInstance().logAdShown("openAd", "Fail");

            AdHelper.appOpenRetryCount = 1; // allows a single retry if this load fails
            loadAd();
            return;
        }

        // Shows on the last resumed BaseActivity.
        this.appOpenAd.show(currentActivity);
    }
}

/*
 * Coordinates the app's interstitial, rewarded and app-open ads through static state: one
 * interstitial manager and the activity it was first made for, a rewarded manager built on first
 * use, and retry counters that AppOpenAdManager and RewardedVideoManager read and change from
 * their load callbacks. Failed loads come back through the retry methods, which allow two
 * interstitial, three rewarded and two app-open attempts. After that they report failure or
 * schedule one delayed check ten seconds later. That check, like checkAdsAndPreload, restarts
 * interstitial loading when none is ready and otherwise rewarded loading. The class also builds
 * the request used by the app-open and rewarded loaders, sizes adaptive banners and fills native
 * ad views, and releaseAll tears the shared state down.
 */
package com.welmevan.popmusic.collections.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

public class AdHelper {
    /**
     * Created by getInterstitialManager and nulled by releaseAll; every interstitial call here is
     * skipped while it is null.
     */
    public static InterstitialManager interstitialManager;
    private static RewardedVideoManager rewardedVideoManager;
    /**
     * The delayed check clears this itself, so scheduleRetry posts that check at most once until
     * something sets it back to true.
     */
    public static boolean autoRetryEnabled = true;
    /**
     * Interstitial retry count; retries stop at two, and resetRetries sets it back to zero.
     */
    public static int interstitialRetryCount = 0;
    /**
     * Rewarded retry count, capped at three; reset by checkAdsAndPreload, by resetRetries when no
     * ad is held, and by RewardedVideoManager after each show.
     */
    public static int rewardedRetryCount = 0;
    /**
     * App-open retry count, capped at two; getAppOpenManager also adds one on every call, and
     * AppOpenAdManager.showAd sets it to one.
     */
    public static int appOpenRetryCount = 0;
    /**
     * Handler from the latest scheduleRetry call, kept so the pending check can be removed.
     */
    private static Handler retryHandler;
    /**
     * While true, retryInterstitialLoad does nothing.
     */
    public static boolean interstitialBlocked = false;
    // A Facebook interstitial is due until the list has shown one.
    public static boolean interAdsPending = true;

    /**
     * Activity passed to the first getInterstitialManager call; showRewardedAd shows on it, and
     * releaseAll drops it.
     */
    public static Activity activity;

    /**
     * Delayed check posted by scheduleRetry; it turns auto retry off first, so later scheduleRetry
     * calls stop posting it.
     */
    private static final Runnable retryRunnable = () -> {
        autoRetryEnabled = false;
        checkAdsAndPreload();
    };

    /**
     * When the inter setting is off, the AdMob extras cap ad content at the PG rating; otherwise
     * the extras bundle is sent empty.
     */
    public static AdManagerAdRequest createAdRequest() {
        Bundle extras = new Bundle();
        if (!SettingsStore.getInstance().isSupportInter()) {
            extras.putString("max_ad_content_rating", "PG");
        }

        return new AdManagerAdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    /**
     * Matches the mediation adapter class name against the Facebook adapter package; a null ad,
     * null response info or null adapter name gives false.
     */
    public static boolean isFacebookMediated(NativeAd nativeAd) {
        if (nativeAd != null && nativeAd.getResponseInfo() != null &&
                nativeAd.getResponseInfo().getMediationAdapterClassName() != null) {
            String adapterClassName = nativeAd.getResponseInfo().getMediationAdapterClassName();
            return adapterClassName.contains("com.google.ads.mediation.facebook");
        }

        return false;
    }

    /**
     * Restarts at most one kind of load per call: with no interstitial ready it resets counters
     * and retries the interstitial, and only when one is ready does it reload a missing rewarded
     * ad.
     */
    public static void checkAdsAndPreload() {
        if (!isInterstitialLoaded()) {
            resetRetries();
        } else if (!getRewardedManager().isAdLoaded()) {
            rewardedRetryCount = 0;
            getRewardedManager().loadAd();
        }
    }

    /**
     * Returns the anchored adaptive banner size for the container's width in dp, for the current
     * orientation.
     */
    public static AdSize getAdaptiveBannerSize(AppCompatActivity activity, View adContainerView) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels to dp, truncated: a 1080 px width at density 2.75 gives 392.7, so 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Each call also counts one app-open retry, so two calls from zero make retryAppOpenLoad
     * schedule the delayed check instead of loading.
     */
    public static AppOpenAdManager getAppOpenManager() {
        AdHelper.appOpenRetryCount++;
        return AppOpenAdManager.getInstance();
    }

    /**
     * Up to three rewarded retries, and none while an ad is already held.
     */
    public static void retryRewardedLoad() {
        if (rewardedRetryCount < 3 && !getRewardedManager().isAdLoaded()) {
            rewardedRetryCount++;
            getRewardedManager().loadAd();
        }
    }

    /**
     * Created on first use with MainApplication's instance as context.
     */
    public static RewardedVideoManager getRewardedManager() {
        if (rewardedVideoManager == null) {
            rewardedVideoManager = new RewardedVideoManager(MainApplication.getInstance());
        }

        return rewardedVideoManager;
    }

    /**
     * Needs an existing manager, fewer than two earlier retries and no block.
     */
    public static void retryInterstitialLoad() {
        if (interstitialManager != null && interstitialRetryCount < 2 && !interstitialBlocked) {
            interstitialRetryCount++;
            interstitialManager.loadAd();
        }
    }

    public static boolean isInterstitialLoaded() {
        return interstitialManager != null && interstitialManager.isAdLoaded();
    }

    /**
     * Only the first call records the activity and creates the manager; later calls ignore act and
     * return the same manager until releaseAll.
     */
    public static InterstitialManager getInterstitialManager(Activity act) {
        if (interstitialManager == null) {
            activity = act;
            interstitialManager = InterstitialManager.create(act);
        }

        return interstitialManager;
    }

    /**
     * Interstitial retries come first; once two are counted, calls go to the rewarded retry
     * instead.
     */
    public static void retryLoad() {
        if (interstitialRetryCount < 2) {
            retryInterstitialLoad();
        } else {
            retryRewardedLoad();
        }
    }

    /**
     * Reached from a failed app-open load: while fewer than two retries are counted it loads
     * again, otherwise it falls back to the delayed check.
     */
    public static void retryAppOpenLoad() {
        if (appOpenRetryCount < 2) {
            appOpenRetryCount++;
            AppOpenAdManager.getInstance().loadAd();
        } else {
            scheduleRetry();
        }
    }

    /**
     * Once three rewarded retries are used, the listener is told of the failure and
     * getAppOpenManager makes sure the app-open manager exists, counting one app-open retry.
     */
    public static void onRewardedLoadFailed() {
        if (rewardedRetryCount < 3) {
            retryRewardedLoad();
        } else {
            getRewardedManager().notifyRewardedAdFailed();
            getAppOpenManager();
        }
    }

    /**
     * The layout must hold a MediaView, TextView headline and advertiser, Button call to action,
     * ImageView icon and RatingBar under these ids, since the casts below depend on those types.
     */
    public static void populateNativeAdView(
            NativeAd ad,
            NativeAdView adView) {
        MediaView media = adView.findViewById(R.id.ad_media);
        // Nothing is bound for a null ad or a layout without the media view.
        if (ad == null || media == null) return;
        // Set the media view.
        adView.setMediaView(media);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        // The headline is guaranteed to be in every NativeAd.
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Each optional asset is hidden when the ad lacks it and made visible otherwise.
        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }

        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(ad);

        // Get the video controller for the ad.
        VideoController vc = ad.getMediaContent() != null ? ad.getMediaContent().getVideoController() : null;

        // Video ads get a taller media view.
        if (vc != null && vc.hasVideoContent()) {
            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            media.setMinimumHeight(120);

            // The callback only passes onVideoEnd on to its parent; no video event is handled
            // here.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        } else {
            // Minimum heights are in pixels: 100 without video, 120 with it.
            media.setMinimumHeight(100);
        }
    }

    /**
     * Posts the one-time check ten seconds later on the calling thread's looper, but only while
     * auto retry is on and no interstitial is ready.
     */
    public static void scheduleRetry() {
        if (autoRetryEnabled && !isInterstitialLoaded()) {
            retryHandler = new Handler();
            retryHandler.postDelayed(retryRunnable, 1000 * 10);
        }
    }

    /**
     * Resets the interstitial count, and the rewarded count only when no rewarded ad is held. It
     * then retries the interstitial and removes any pending delayed check.
     */
    public static void resetRetries() {
        interstitialRetryCount = 0;

        if (!getRewardedManager().isAdLoaded()) {
            rewardedRetryCount = 0;
        }
        retryInterstitialLoad();

        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

    /**
     * Drops both managers and the activity, resets the app-open manager and removes the pending
     * check; the next getter calls build new managers.
     */
    public static void releaseAll() {
        if (rewardedVideoManager != null) {
            rewardedVideoManager.clearAd();
            rewardedVideoManager = null;
        }

        if (interstitialManager != null) {
            interstitialManager.destroy();
            interstitialManager = null;
        }

        resetAppOpenAd();

        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }

        activity = null;
    }

    public static void resetAppOpenAd() {
        AppOpenAdManager manager = AppOpenAdManager.getInstance();
        manager.reset();
    }

    /**
     * Native ad options whose videos start muted.
     */
    public static NativeAdOptions createNativeAdOptions() {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        return new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
    }
    public static void setInterAdsPending(boolean pending) {
        interAdsPending = pending;
    }

    /** A native ad request ended, loaded or finally failed: the full-screen ads load next. */
    public static void finishNativeAdLoad() {
        checkAdsAndPreload();
    }

    /**
     * Shows through the app-open manager, creating it if none exists.
     */
    public static void showAppOpenAd() {
        AppOpenAdManager.getInstance().showAd();
    }

    /**
     * Like preloadInterstitialAd and onDetailPageSwiped, does nothing until getInterstitialManager
     * has created the manager.
     */
    public static void showInterstitialThenClose(boolean active) {
        if (interstitialManager != null) {
            interstitialManager.showThenClose(active);
        }
    }

    public static void preloadInterstitialAd() {
        if (interstitialManager != null) {
            interstitialManager.preloadIfNeeded();
        }
    }

    /**
     * Fills adView, then makes it the only child of layout.
     */
    public static void showNativeAd(
            NativeAd nativeAd,
            NativeAdView adView,
            FrameLayout layout) {
        AdHelper.populateNativeAdView(nativeAd, adView);
        layout.removeAllViews();
        layout.addView(adView);
    }

    /**
     * False when the rewarded manager was never created; otherwise it shows on the activity
     * recorded by getInterstitialManager.
     */
    public static boolean showRewardedAd() {
        if (rewardedVideoManager == null) return false;

        return rewardedVideoManager.showAd(activity);
    }

    public static void onDetailPageSwiped() {
        if (interstitialManager != null) {
            interstitialManager.onPageSwiped();
        }
    }
}

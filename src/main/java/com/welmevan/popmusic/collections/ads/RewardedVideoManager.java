/*
 * Holds at most one loaded rewarded ad, loads it with AdHelper's request and passes load, failure
 * and reward events to an optional single listener. Load failures go to
 * AdHelper.onRewardedLoadFailed, which limits the retries. showAd uses up the ad: it turns the
 * app-open setting off, marks the app premium for the show, forgets the ad and starts the next
 * load at once. The ad's callbacks clear premium again on dismissal or a failed show.
 */
package com.welmevan.popmusic.collections.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.tracking.Analytics;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

public class RewardedVideoManager {
    private RewardedAd rewardedAd;
    private RewardedAdListener listener;
    /**
     * Forwards each reward to whatever listener is set when the reward arrives, not when the ad
     * was shown.
     */
    private final OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem item) {
            if (listener != null) {
                listener.onUserEarnedReward(item);
            }
        }
    };

    private final Context context;

    public RewardedVideoManager(Context context) {
        this.context = context;
    }

    /**
     * Called by AdHelper once rewarded retries run out.
     */
    public void notifyRewardedAdFailed() {
        if (listener != null) {
            listener.onRewardedAdFailed();
        }
    }

    /**
     * Only checks that an ad is held; there is no expiry check.
     */
    public boolean isAdLoaded() {
        return rewardedAd != null;
    }

    public void clearAd() {
        rewardedAd = null;
    }

    public void loadAd() {
        // No load without a context.
        if (context == null) return;

        String rewardedAdUnitId = context.getString(R.string.admod_ad_rewarded_video_unit_id);
        RewardedAd.load(context, rewardedAdUnitId, AdHelper.createAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                // Stored before the listener runs, so isAdLoaded is already true for it.
                rewardedAd = ad;
                AppLogger.d(">>>>>> onRewardedAdLoaded");
                // Makes sure the app-open manager exists and counts one app-open retry in
                // AdHelper.
                AdHelper.getAppOpenManager();

                if (listener != null) {
                    listener.onRewardedAdLoaded();
                }
                // Each loaded ad gets its own callback, which clears premium on dismissal or a
                // failed show.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        MainApplication.getInstance().setPremium(false);
                        AppLogger.d(">>>>>>RewardedVideoManager onAdDismissedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // No ad was seen, so the premium flag set before show is cleared here too.
                        MainApplication.getInstance().setPremium(false);
                        AppLogger.d(">>>>>>RewardedVideoManager onAdFailedToShowFullScreenContent");
                        Analytics.getInstance().logEvent("e1_rewarded_load_success_show_fail");
                        AnalyticsTracker.getInstance().logAdShown("rewarded", "LoadSuccessShowFail");
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        AppLogger.d(">>>>>>RewardedVideoManager onAdShowedFullScreenContent");
                        Analytics.getInstance().logEvent("e1_rewarded_showed");
                        AnalyticsTracker.getInstance().logAdShown("rewarded", "Success");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load leaves no ad held, and AdHelper decides whether to retry or report
                // failure.
                rewardedAd = null;
                AppLogger.d(">>>>>>RewardedVideoManager onAdFailedToLoad " + loadAdError.getMessage());
                AdHelper.onRewardedLoadFailed();
            }
        });
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false without showing when no ad is held, after starting a load. It also returns
     * false when the reward setting is off, and then the ad is kept.
     */
    public boolean showAd(Activity activity) {
        if (!isAdLoaded()) {
            Analytics.getInstance().logEvent("e1_rewarded_fail_to_show");
            AnalyticsTracker.getInstance().logAdShown("rewarded", "Fail");

            loadAd();
            return false;
        }

        // Turn off app open ads
        SettingsStore.getInstance().put("showAppOpenAds", Boolean.FALSE);

        if (SettingsStore.getInstance().shouldShowRewardAds() && rewardedAd != null) {
            try {
                // Premium is set before the show, so it holds while the ad is on screen.
                MainApplication.getInstance().setPremium(true);
                rewardedAd.show(activity, rewardListener);

                // The shown ad is released at once, then the retry count resets and the next ad
                // loads in the background.
                rewardedAd = null;
                AdHelper.rewardedRetryCount = 0;
                loadAd();
            } catch (ClassCastException error) {
                AppLogger.logError(error, "Error cast to Activity");
            }

            return true;
        }

        return false;
    }
}

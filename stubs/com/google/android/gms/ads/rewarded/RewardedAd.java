// Stand-in for the Google Mobile Ads SDK (not served here): a rewarded ad. load answers later on the
// main looper with a stand-in ad, or, while MobileAds.setNoFill(true), with code 3 "no fill".
// show(activity, listener) calls onAdShowedFullScreenContent, onAdImpression, the listener's
// onUserEarnedReward, then onAdDismissedFullScreenContent; a second show or a null activity gets
// onAdFailedToShowFullScreenContent instead.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.isNoFill()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "no fill", "com.google.android.gms.ads"));
            } else {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback cb = callback;
        if (shown || activity == null) {
            if (cb != null) {
                cb.onAdFailedToShowFullScreenContent(new AdError(0,
                        shown ? "The ad has already been shown." : "No activity to show the ad in.",
                        "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;
        if (cb != null) {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
        }
        if (rewardListener != null) {
            rewardListener.onUserEarnedReward(new RewardItem());
        }
        if (cb != null) {
            cb.onAdDismissedFullScreenContent();
        }
    }
}

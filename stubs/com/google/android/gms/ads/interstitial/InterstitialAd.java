// Stand-in for the Google Mobile Ads SDK (not served here): an interstitial ad. load answers later
// on the main looper with a stand-in ad, or, while MobileAds.setNoFill(true), with code 3 "no
// fill". show(activity) calls onAdShowedFullScreenContent, then onAdDismissedFullScreenContent; a
// second show or a null activity gets onAdFailedToShowFullScreenContent instead.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.isNoFill()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "no fill", "com.google.android.gms.ads"));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (callback == null) {
            return;
        }
        if (shown || activity == null) {
            callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad can't be shown.", "com.google.android.gms.ads"));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }
}

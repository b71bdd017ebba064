// Stand-in for the Google Mobile Ads SDK (not served here): an interstitial ad, loaded and shown as
// FullScreenAdStandIn says, with no reward.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;

public class InterstitialAd extends FullScreenAdStandIn {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        // Ad unit ID and request are unused here.
        answerLoad(InterstitialAd::new, loadCallback::onAdLoaded, loadCallback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        present(activity, () -> { });
    }
}

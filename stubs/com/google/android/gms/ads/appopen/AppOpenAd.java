// Stand-in for the Google Mobile Ads SDK (not served here): an app-open ad. load answers later on the
// main looper with a stand-in ad, or, while MobileAds.setNoFill(true), with code 3 "no fill".
// show(activity) calls onAdShowedFullScreenContent, onAdImpression, then onAdDismissedFullScreenContent;
// a second show or a null activity gets onAdFailedToShowFullScreenContent instead.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class AppOpenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.isNoFill()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "no fill", "com.google.android.gms.ads"));
            } else {
                loadCallback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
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
            cb.onAdDismissedFullScreenContent();
        }
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}

// Stand-in for the Google Mobile Ads SDK (not served here): what its full-screen ads (app-open,
// interstitial, rewarded) share. A load answers later on the main looper with a stand-in ad, or,
// while MobileAds.setNoFill(true), with code 3 "no fill". A show calls onAdShowedFullScreenContent,
// onAdImpression, the reward if there is one, then onAdDismissedFullScreenContent; a second show
// or a null activity gets onAdFailedToShowFullScreenContent instead.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class FullScreenAdStandIn {
    private FullScreenContentCallback callback;
    private boolean shown;

    protected static <T> void answerLoad(Supplier<T> ad, Consumer<T> loaded, Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.isNoFill()) {
                failed.accept(new LoadAdError(3, "no fill", "com.google.android.gms.ads"));
            } else {
                loaded.accept(ad.get());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(Activity activity, Runnable reward) {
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
        reward.run();
        // Dismissal follows at once, inside show; the SDK dismisses only when the user closes the
        // ad.
        if (cb != null) {
            cb.onAdDismissedFullScreenContent();
        }
    }
}

// Stand-in for the Google Mobile Ads SDK (not served here): banner / native load callbacks (no-op defaults).
package com.google.android.gms.ads;

/**
 * Only two callbacks here; the SDK's AdListener also has onAdOpened, onAdClosed, onAdClicked and
 * onAdImpression.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

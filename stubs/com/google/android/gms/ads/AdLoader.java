// Stand-in for the Google Mobile Ads SDK (not served here): native ad loader. loadAd answers later on
// the main looper: a stand-in NativeAd to the native listener, then AdListener.onAdLoaded; or, while
// MobileAds.setNoFill(true), AdListener.onAdFailedToLoad with code 3 "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    /**
     * The request is ignored here; unlike the real SDK, no ad is fetched over the network and only
     * MobileAds.isNoFill decides the outcome.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.isNoFill()) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "no fill", "com.google.android.gms.ads"));
                }
                return;
            }
            if (nativeListener != null) {
                nativeListener.onNativeAdLoaded(new NativeAd());
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private NativeAdOptions options;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The context, ad unit id and native options are kept but never used, so they cannot
         * change what loads.
         */
        public AdLoader build() {
            return new AdLoader(nativeListener, adListener);
        }
    }
}

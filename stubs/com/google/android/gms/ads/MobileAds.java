// Stand-in for the Google Mobile Ads SDK (not served here): start-up calls, plus the no-fill switch
// a test can turn on with MobileAds.setNoFill(true) so every load fails with code 3 "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static volatile boolean noFill = false;

    private MobileAds() {
    }

    /**
     * Ignored here; the SDK applies it to later ad requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus() { }));
    }

    /** Test switch: while on, every ad load fails (asynchronously) with LoadAdError 3 "no fill". Off by default. */
    public static void setNoFill(boolean on) {
        noFill = on;
    }

    /** Read by the stand-in's loaders. */
    public static boolean isNoFill() {
        return noFill;
    }
}

// Stand-in for the Google Mobile Ads SDK (not served here): an ad request, carrying only its network
// extras.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> networkExtras;

    protected AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }
}

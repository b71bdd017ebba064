// Stand-in for the Google Mobile Ads SDK (not served here): the start-up result (nothing in it).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

// Stand-in for the Google Mobile Ads SDK (not served here): an ad request, carrying nothing.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }
}

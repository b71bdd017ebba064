// Stand-in for the Google Mobile Ads SDK (not served here): where an ad came from; the stand-in's ads
// come from no mediation adapter.
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }
}

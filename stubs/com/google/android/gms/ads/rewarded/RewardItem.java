// Stand-in for the Google Mobile Ads SDK (not served here): the reward a rewarded ad grants (no data).
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    public RewardItem() {
    }
}

/*
 * Callbacks for a rewarded ad's load, its failure and an earned reward.
 */
package com.welmevan.popmusic.collections.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface RewardedAdListener {
    void onRewardedAdLoaded();
    void onRewardedAdFailed();
    void onUserEarnedReward(RewardItem item);
}

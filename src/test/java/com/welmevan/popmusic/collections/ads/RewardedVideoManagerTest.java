/*
 * Drives the rewarded ad manager that AdHelper hands out through load, show and failed retries,
 * recording listener callbacks in order. Because AdHelper's manager, its retry count and the ads
 * library's no-fill switch are static, @Before releases and zeroes them and @After restores fill.
 */
package com.welmevan.popmusic.collections.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.welmevan.popmusic.collections.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoManagerTest {
    final List<String> events = new ArrayList<>();
    RewardedVideoManager manager;

    @Before
    public void listen() {
        // Releasing and zeroing first gives each test a fresh manager and retry budget.
        AdHelper.releaseAll();
        AdHelper.rewardedRetryCount = 0;
        manager = AdHelper.getRewardedManager();
        manager.setListener(new RewardedAdListener() {
            public void onRewardedAdLoaded() {
                events.add("loaded");
            }

            public void onRewardedAdFailed() {
                events.add("failed");
            }

            public void onUserEarnedReward(RewardItem item) {
                events.add("reward");
            }
        });
    }

    @After
    public void fill() {
        // Keeps a no-fill setting from one test out of the next.
        MobileAds.setNoFill(false);
    }

    @Test
    public void aLoadedRewardedAdShownReachesTheReward() {
        manager.loadAd();
        // The load answers through the main looper, so it must be idled before isAdLoaded can be
        // true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isAdLoaded());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(manager.showAd(activity));
        // The reward arrives during showAd itself, with no extra idle.
        assertEquals(List.of("loaded", "reward"), events);
    }

    @Test
    public void aRewardedAdThatFailsToShowLeavesPremiumOff() {
        manager.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // With no activity to show in, the show fails.
        assertTrue(manager.showAd(null));
        // A show that fails must not grant premium, even though showAd reported true.
        assertFalse(MainApplication.getInstance().isPremium());
    }

    @Test
    public void threeFailedRetriesMakeTheRewardUnavailable() {
        MobileAds.setNoFill(true);
        manager.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // No fill on every try uses all three retries, and the listener hears "failed" only once.
        assertEquals(3, AdHelper.rewardedRetryCount);
        assertEquals(List.of("failed"), events);
        assertTrue(!manager.showAd(Robolectric.buildActivity(Activity.class).setup().get()));
    }
}

/*
 * Runs the detail screen's ringtone pager. Each page is a ringtone card, and the adapter drives
 * the shared RingtonePlayer singleton and a native ad inside a ViewFlipper. setPrimaryItem binds
 * the current page's views into fields, and the player callbacks (stateListener,
 * completionListener) update those views. While a ringtone plays, FlipTimer can flip the card over
 * to the ad and, near the end, show a "next ringtone" row. When playback finishes, a three-second
 * countdown sends the key_broadcast_next_play broadcast. A receiver registered in the constructor
 * must be released with unregisterAdsReceiver. Ad loads are counted so that a held ad is reused
 * for several pages before a new one is requested.
 */
package com.welmevan.popmusic.collections.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.welmevan.popmusic.collections.DetailActivity;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.ads.AdHelper;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.NetworkUtils;
import com.welmevan.popmusic.collections.common.RingtoneList;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.tracking.Analytics;
import com.welmevan.popmusic.collections.ui.CustomLinearLayout;
import com.welmevan.popmusic.collections.ui.EqualizerView;

/**
 * Also acts as the ViewPager's page transformer, scaling and fading pages as they slide.
 */
public class DetailPagerAdapter extends PagerAdapter implements ViewPager.PageTransformer {
    private final DetailActivity activity;
    private final AdsStateReceiver adsStateReceiver = new AdsStateReceiver();
    private RingtoneList<Ringtone> ringtones;
    private CountDownTimer autoPlayTimer;
    /**
     * Counts calls to loadNativeAd and decides when a new ad is requested instead of reusing the
     * held one.
     */
    private int adCounter = 0;
    private View currentItemView;
    /**
     * Position whose page background was set last, or -1 before the first setPrimaryItem.
     */
    private int lastBackgroundPosition = -1;

    private ProgressBar waitingProgress;
    private EqualizerView equalizerView;
    private View nextRingtoneLayout;
    private ImageView nextIcon;
    private TextView nextCountText;
    private TextView nextNameText;
    private NativeAd nativeAd;
    /**
     * Index of the playing ringtone. showNextRingtone advances it to the index of the ringtone it
     * shows.
     */
    private int currentIndex = -1;
    private boolean isFlipping = false;
    private boolean nextShown = false;
    private boolean nextClickedByUser = false;
    /**
     * Set when the countdown ends on its own. logNextRingtoneEvent reads it with nextClickedByUser
     * to tell automatic advances from user ones.
     */
    private boolean autoNextReady = false;
    private CountDownTimer countdownTimer;
    private ViewFlipper viewFlipper;
    /**
     * Makes setupFlipper run once until restartPlayback clears it.
     */
    private boolean flipperSetUp;
    private FlipTimer flipTimer;
    /**
     * When a ringtone ends and currentIndex is still inside the list, the auto-advance countdown
     * starts.
     */
    private RingtonePlayer.FinishListener completionListener = new RingtonePlayer.FinishListener() {
        @Override
        public void onFinish(Ringtone ringtone) {
            try {
                if (currentIndex < ringtones.size()) {
                    startCountdown();
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    };
    private final RingtonePlayer.RingtoneStateListener stateListener =
            new RingtonePlayer.RingtoneStateListener() {
                // Attaches the player's progress and status views from the current page, starts
                // the equalizer, syncs currentIndex with the player and restarts the flip timer.
                @Override
                public void onPlaying(Ringtone ringtone) {
                    hideWaiting();
                    playerManager.bindViews(timeRingProgress, playingStatusIcon);
                    equalizerView.startAnimation();
                    equalizerView.setVisibility(View.VISIBLE);
                    currentIndex = ringtones.indexOf(ringtone);
                    startFlipTimer();
                }

                @Override
                public void onResume(Ringtone ringtone) {

                }

                @Override
                public void onError(Ringtone ringtone) {
                    hideWaiting();

                }

                // Tells the activity, hides the spinner and, if the equalizer is running, stops
                // and hides it before returning the flipper to the card. The null check returns
                // before the flipper is touched when no page has been bound yet.
                @Override
                public void onStop(Ringtone ringtone) {
                    activity.onPlaybackStopped();
                    hideWaiting();
                    if (equalizerView == null)
                        return;
                    if (equalizerView.getPlaying()) {
                        equalizerView.stopAnimation();
                        equalizerView.setVisibility(View.GONE);
                    }
                    stopFlipper();
                }

                @Override
                public void onReset(Ringtone ringtone) {
                    // Only online ringtones show the waiting spinner on reset, because they need
                    // to load again.
                    if (ringtone != null) {

                        if (ringtone.isOnline()) {
                            activity.onPlaybackReset();
                            showWaiting();
                            if (equalizerView.getPlaying()) {
                                equalizerView.stopAnimation();
                            }
                        }
                    }
                }

                @Override
                public void onPause(Ringtone ringtone) {
                    if (equalizerView != null && equalizerView.getPlaying()) {
                        equalizerView.stopAnimation();
                    }
                    stopFlipper();
                    hideWaiting();
                }
            };
    private ImageView playingStatusIcon;
    private ProgressBar timeRingProgress;
    private final RingtonePlayer playerManager;

    /**
     * Registers the shared player callbacks on the singleton, so a later adapter that registers
     * its own listeners replaces these.
     */
    public DetailPagerAdapter(DetailActivity activity, RingtoneList<Ringtone> list) {
        this.ringtones = list;
        this.activity = activity;

        playerManager = RingtonePlayer.getInstance();
        playerManager.setStateListener(stateListener);
        playerManager.setFinishListener(completionListener);
        activity.registerReceiver(adsStateReceiver, new IntentFilter("changeAdsStateshowOpenAds"));
    }

    /**
     * An ad is flipped in only when the card is not already flipped, an ad is held, and the player
     * is playing a ringtone of at least 15000 ms.
     */
    private boolean shouldShowNativeAd() {
        if (isFlipping) return false;

        if (nativeAd != null
                && RingtonePlayer.getInstance().getDuration() >= 15000 // only for ringtones of at least 15 seconds
                && RingtonePlayer.getInstance().isPlayerPlaying()) {
            AppLogger.log("checkShowNativeAd true");
            return true;
        }
        return false;
    }

    private int getColorCompat(int colorRes) {
        // Below API 23 the Resources.getColor overload without a theme is used, and from API 23 on
        // the Context.getColor method is used.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? activity.getResources().getColor(colorRes)
                : activity.getColor(colorRes);
    }

    /**
     * Returning to the previous child shows the card again when the ad side is showing.
     */
    private void stopFlipper() {
        if (isFlipping)
            viewFlipper.showPrevious();
        isFlipping = false;

        if (flipTimer != null)
            flipTimer.cancel();
    }

    /**
     * Waits two seconds before loading the ad and setting up the flipper's animations. The flag is
     * set at once, so repeated setPrimaryItem calls inside that window do not start more timers.
     */
    private void setupFlipper(final View view) {
        if (activity == null || flipperSetUp) return;
        flipperSetUp = true;
        CountDownTimer timeCheckDetailAd = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                loadNativeAd(view);
                viewFlipper = view.findViewById(R.id.viewFlipper);
                viewFlipper.setAutoStart(false);
                Animation animIn = AnimationUtils.loadAnimation(activity, R.anim.anim_flipper_in);
                Animation animOut = AnimationUtils.loadAnimation(activity, R.anim.anim_flipper_out);
                viewFlipper.setInAnimation(animIn);
                viewFlipper.setOutAnimation(animOut);
            }
        };
        timeCheckDetailAd.start();
    }

    /**
     * Runs for at most 100 s and ticks every 2 s while a ringtone plays. startFlipTimer restarts
     * it on each onPlaying.
     */
    private class FlipTimer extends CountDownTimer {

        private FlipTimer() {
            super(100000L, 2000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance();
            // Elapsed time is 100000 minus the time left, so the ad can flip in only after more
            // than 5 s of playback, from the fourth tick (6 s) on.
            if ((100000L - millisUntilFinished) > 5000
                    && shouldShowNativeAd()) {
                flipToNext();
            }

            // Near the end of the ringtone, show the next one
            if (ringtonePlayer.getDuration() - ringtonePlayer.getCurrentPosition() <= 6000) {
                // With 6 s or less left, for example at 24.5 s of a 30 s ringtone, the
                // next-ringtone row is shown, the card flips back, and this timer stops.
                showNextRingtone();
                stopFlipper();
                cancel();
            }
        }

        @Override
        public void onFinish() {
            stopFlipper();
        }
    }

    private void onItemClick(int position, CustomLinearLayout rootItem, View v) {
        playItem(position, rootItem);
    }

    private void onNextIconClick(View v) {
        sendNextBroadcast();
        nextClickedByUser = true;
    }

    private void onNextNameClick(View v) {
        sendNextBroadcast();
        nextClickedByUser = true;
    }

    /**
     * Destroys the ad it replaces, keeps the new one for reuse, and renders it with the layout
     * chosen for a Facebook-mediated ad or the default layout.
     */
    private void onNativeAdLoaded(View view, NativeAd unifiedNativeAd) {
        FrameLayout frameLayout = view.findViewById(R.id.ad_place_detail);
        if (frameLayout != null) {
            AppLogger.log("load native success");
            // The ad held until now is destroyed before the new one replaces it.
            if (nativeAd != null) nativeAd.destroy();
            nativeAd = unifiedNativeAd;
            NativeAdView adView = (NativeAdView) LayoutInflater.from(activity.getApplicationContext()).inflate(
                    AdHelper.isFacebookMediated(nativeAd) ? R.layout.native_ad_fan_unified_detail : R.layout.native_ad_unified_detail, null);
            AdHelper.showNativeAd(unifiedNativeAd, adView, frameLayout);
        }
    }

    /**
     * A new ad is requested when none is held or when the counter is 0 or a multiple of 4 between
     * 4 and 40. Otherwise the held ad is rendered again. For example, counts 1 to 3 reuse the ad,
     * 4 requests a new one, and from 41 on the held ad is always reused. The counter goes up in
     * both branches.
     */
    private void loadNativeAd(View view) {
        //If ad showed, use ads instance
        if (nativeAd != null
                && adCounter != 0 &&
                (adCounter <= 0 || adCounter % 4 != 0 || adCounter >= 41)) {
            adCounter++;
            FrameLayout frameLayout = view.findViewById(R.id.ad_place_detail);
            if (frameLayout != null) {
                NativeAdView adView = (NativeAdView) LayoutInflater.from(activity.getApplicationContext()).inflate(
                        AdHelper.isFacebookMediated(nativeAd) ? R.layout.native_ad_fan_unified_detail : R.layout.native_ad_unified_detail, null);
                AdHelper.showNativeAd(nativeAd, adView, frameLayout);
            }
        } else {
            adCounter++;
            AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.admod_ad_detail_native_id));
            builder.forNativeAd(loadedAd -> {
                onNativeAdLoaded(view, loadedAd);
            });
            builder.withNativeAdOptions(AdHelper.createNativeAdOptions());
            AdLoader adLoader = builder.withAdListener(new AdListener() {

                // The listener is built into the builder, so the loaders rebuilt on failure share
                // this counter. That allows one first attempt plus two retries.
                int failCount = 0;

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AppLogger.log("load native failed: " + loadAdError.getMessage());

                    if (failCount < 2) {
                        failCount++;
                        AdLoader adLoader = builder.build();
                        adLoader.loadAd(AdHelper.createAdRequest());
                    } else {
                        // After the last failure the request is still reported as done, and the
                        // failure is logged.
                        AdHelper.finishNativeAdLoad();
                        Analytics.getInstance().logEvent("e1_native_fail_to_show");
                        AnalyticsTracker.getInstance().logAdShown("native", "Fail");
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppLogger.log("load detail native ad success");
                    Analytics.getInstance().logEvent("e1_native_showed");
                    AnalyticsTracker.getInstance().logAdShown("native", "Success");
                    AdHelper.finishNativeAdLoad();
                }
            }).build();
            AppLogger.log("load detail native ad !!!!!!");
            adLoader.loadAd(AdHelper.createAdRequest());
        }
    }

    /**
     * Sends the next-play broadcast that moves to the following ringtone, both for user taps and
     * when the countdown ends.
     */
    private void sendNextBroadcast() {
        Intent intent = new Intent("key_broadcast_next_play");
        activity.sendBroadcast(intent);
    }

    /**
     * Cancels any auto-advance countdown and binds the player views from the tapped page. Online
     * ringtones play only if the network check passes. A different id starts playback, and the id
     * already playing is toggled between play and pause. The id is parsed as an integer, and parse
     * or playback errors are logged with that id.
     */
    private void playItem(final int index, View rootItem) {
        int ringtoneId = 0;
        try {
            cancelCountdown();
            playingStatusIcon = rootItem.findViewById(R.id.icon_playing_status);
            timeRingProgress = rootItem.findViewById(R.id.progressBarTimeRingDetail);
            waitingProgress = rootItem.findViewById(R.id.progress_bar_waiting);

            Ringtone ringtone = getRingtone(index);
            if (ringtone == null) return;

            if (!ringtone.isOnline() || NetworkUtils.checkNetwork(activity, true)) {
                ringtoneId = Integer.valueOf(ringtone.getId());
                if (playerManager.getPlayingId() != ringtoneId) {
                    playerManager.play(ringtone, activity, timeRingProgress, playingStatusIcon, null);
                } else {
                    playerManager.togglePlayPause();
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e, "Ringtones", "error item click at ringtone:" + ringtoneId);
        }
    }

    /**
     * Only the name after the "next" label and " : " is colored, since the span starts at the
     * prefix length.
     */
    private void showNextName(String name) {
        String prefix = activity.getString(R.string.next_ringtone) + " : ";

        Spannable label = new SpannableString(prefix + name);
        label.setSpan(new ForegroundColorSpan(getColorCompat(R.color.color_text_next)), prefix.length(), label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nextNameText.setText(label, TextView.BufferType.SPANNABLE);
    }

    /**
     * Does nothing on the last ringtone, before a page is bound, or if the row is already shown.
     * The pre-increment moves currentIndex past the playing ringtone, so with currentIndex 2 of 5
     * the name at index 3 is shown and currentIndex becomes 3.
     */
    private void showNextRingtone() {
        if (currentIndex >= ringtones.size() - 1
                || nextRingtoneLayout == null
                || nextShown) return;
        nextShown = true;
        nextRingtoneLayout.setVisibility(View.VISIBLE);
        Ringtone next = getRingtone(++currentIndex);
        if (next != null) showNextName(next.getName());
    }

    private void flipToNext() {
        isFlipping = true;
        viewFlipper.showNext();
    }

    /**
     * Reuses a single timer and cancels it before starting, so overlapping countdowns never run.
     */
    private void startFlipTimer() {
        if (flipTimer == null) flipTimer = new FlipTimer();
        flipTimer.cancel();
        flipTimer.start();
    }

    /**
     * Shows "3" in place of the next icon and replaces any earlier countdown. With 3000 ms and
     * 1000 ms ticks, the label counts down before onFinish marks the advance as automatic and
     * broadcasts next.
     */
    private void startCountdown() {
        try {
            if (nextCountText == null) return;
            nextCountText.setText(R.string.number_three);
            nextCountText.setVisibility(View.VISIBLE);
            nextIcon.setVisibility(View.GONE);
            if (countdownTimer != null) countdownTimer.cancel();
            countdownTimer = new CountDownTimer(3000, 1000) {
                int secondsLeft = 3;

                @Override
                public void onTick(long millisUntilFinished) {
                    nextCountText.setText(secondsLeft == 3 ? R.string.number_three :
                            secondsLeft == 2 ? R.string.number_two :
                                    R.string.number_one);
                    secondsLeft--;
                }

                @Override
                public void onFinish() {
                    autoNextReady = true;
                    nextCountText.setVisibility(View.GONE);
                    nextIcon.setVisibility(View.VISIBLE);
                    sendNextBroadcast();
                }
            };
            countdownTimer.start();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Stops the countdown and hides the next-ringtone row. playItem calls it, so starting playback
     * by hand always cancels an automatic advance.
     */
    public void cancelCountdown() {
        if (countdownTimer != null) countdownTimer.cancel();
        resetNextLayout();
    }

    /**
     * Returns null for an empty list and clamps positions past the end to the last index, so
     * position 5 in a list of 3 gives the ringtone at 2.
     */
    public Ringtone getRingtone(int position) {
        if (getCount() == 0) return null;
        while (position >= getCount() && position > 0) position--;
        return ringtones.get(position);
    }

    public void stopEqualizer() {
        if (equalizerView != null) {
            equalizerView.stopAnimation();
            equalizerView.setVisibility(View.GONE);
        }
    }

    public void resetProgress() {
        if (timeRingProgress != null) {
            timeRingProgress.setProgress(0);
        }
    }

    /**
     * nextShown is cleared even when no row is bound, so showNextRingtone can show the row again.
     */
    public void resetNextLayout() {
        if (nextRingtoneLayout != null) {
            nextCountText.setVisibility(View.GONE);
            nextIcon.setVisibility(View.VISIBLE);
            nextRingtoneLayout.setVisibility(View.GONE);
        }
        nextShown = false;
    }

    public void hideWaiting() {
        if (waitingProgress != null)
            waitingProgress.setVisibility(View.GONE);
    }

    @Override
    public void transformPage(View v, float position) {
        CustomLinearLayout myLinearLayout = v.findViewById(R.id.item_root);
        float scale = (position * 0.35f);
        scale = position > 0 ? 1.0f - scale : 1.0f + scale;
        if (scale < 0)
            scale = 0;
        myLinearLayout.setScaleBoth(scale);
        myLinearLayout.setAlpha(scale >= 1.0f ? 1.0f : 0.7f);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, which instantiateItem returns.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return ringtones.size();
    }

    public void restartPlayback() {
        // Stops the flipper, clears setup so the next primary page sets up again, stops playback
        // and shows the spinner before auto-play.
        if (flipperSetUp)
            stopFlipper();
        flipperSetUp = false;

        if (flipTimer != null)
            flipTimer.cancel();

        playerManager.stop();
        cancelCountdown();
        showWaiting();
        //Delay one seconds call event onclick on button quick playing
        if (autoPlayTimer == null) {
            autoPlayTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    //Auto play ringtone on playlist
                    if (currentItemView != null) {
                        CustomLinearLayout myLinearLayout = currentItemView.findViewById(R.id.item_root);
                        View buttonQuickPlay = myLinearLayout.findViewById(R.id.layout_icon_playing);
                        if (buttonQuickPlay != null && !RingtonePlayer.getInstance().isPlayerPlaying()) {
                            buttonQuickPlay.callOnClick();
                        }
                    }
                }
            };
            if (currentIndex == 0) {
                autoPlayTimer.start();
            }
        } else {
            autoPlayTimer.cancel();
            autoPlayTimer.start();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        int index = ringtones.indexOf(object);
        if (index >= 0)
            return index;
        else {
            AppLogger.log("return POSITION_NONE !!!");
            return POSITION_NONE;
        }
    }

    /**
     * Replays the given position on the current page's views and does nothing before a page is
     * bound.
     */
    public void refreshItem(int pos) {
        if (currentItemView != null)
            playItem(pos, currentItemView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.single_item_viewpaper_detail, container, false);
        final CustomLinearLayout myLinearLayout = itemView.findViewById(R.id.item_root);
        View viewDetail = myLinearLayout.findViewById(R.id.layout_item_detail);
        viewDetail.setBackgroundResource(R.drawable.bg_item_detail);

        View buttonQuickPlay = myLinearLayout.findViewById(R.id.layout_icon_playing);
        buttonQuickPlay.setOnClickListener(v -> onItemClick(position, myLinearLayout, v));

        nextIcon = myLinearLayout.findViewById(R.id.icon_next);
        nextNameText = myLinearLayout.findViewById(R.id.txt_name_next_ringtone);

        nextIcon.setOnClickListener(this::onNextIconClick);
        nextNameText.setOnClickListener(this::onNextNameClick);

        container.addView(itemView);
        itemView.setTag(position);
        return itemView;
    }

    /**
     * A next move counts as automatic only when the countdown finished and the user did not tap
     * next. Both flags are then cleared for the following move.
     */
    public void logNextRingtoneEvent() {
        boolean byUser = !autoNextReady || nextClickedByUser;
        AnalyticsTracker.getInstance().logAction(byUser ? "e2_next_ringtone_by_user" : "e2_next_ringtone_auto");
        Analytics.getInstance().logEvent(byUser ? "e2_next_ringtone_by_user" : "e2_next_ringtone_auto");
        nextClickedByUser = false;
        autoNextReady = false;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        try {
            View view = (View) object;
            ViewGroup itemView = (ViewGroup) (lastBackgroundPosition == -1 ? container.findViewWithTag(position) : container.findViewWithTag(lastBackgroundPosition));
            View viewDetail = itemView.findViewById(R.id.layout_item_detail);
            viewDetail.setBackgroundResource(R.drawable.bg_item_detail);
            lastBackgroundPosition = position;
            if (view != null) {
                currentItemView = view;
                waitingProgress = view.findViewById(R.id.progress_bar_waiting);
                equalizerView = view.findViewById(R.id.equalizer);
                nextRingtoneLayout = view.findViewById(R.id.layout_next_ringtone);
                nextIcon = view.findViewById(R.id.icon_next);
                nextCountText = view.findViewById(R.id.txt_count_next);
                nextNameText = view.findViewById(R.id.txt_name_next_ringtone);
                setupFlipper(view);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    public void showWaiting() {
        if (waitingProgress != null)
            waitingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Errors from unregistering the receiver are logged and not thrown.
     */
    public void unregisterAdsReceiver() {
        try {
            if (adsStateReceiver != null) activity.unregisterReceiver(adsStateReceiver);
        } catch (NullPointerException | IllegalStateException e) {
            AppLogger.logError(e, "Error unregisterAdsStateReceiver");
        }
    }

    /**
     * With the extra true (or missing), the card flips back from the ad. With false, the ad flips
     * in if shouldShowNativeAd allows it.
     */
    private class AdsStateReceiver extends BroadcastReceiver {
        AdsStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean open = intent.getBooleanExtra("changeAdsStateshowOpenAds", true);
            if (open) stopFlipper();
            else if (shouldShowNativeAd()) flipToNext();
        }
    }
}

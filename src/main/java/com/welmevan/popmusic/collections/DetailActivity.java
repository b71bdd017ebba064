/*
 * Shows a swipeable pager of ringtones and lets the user preview, download, delete, favourite or
 * apply the current one as ringtone, notification, alarm or contact ringtone. A setting button
 * goes through settingClickListener, then an optional question dialog, then handleAction.
 * handleAction opens confirmation, ad or permission dialogs, which are separate activities that
 * answer with broadcasts to the inner receivers. Those receivers call startAction, and setRingtone
 * then either writes a stored file directly or runs DownloadRingtoneTask before applyRingtone. The
 * steps share instance state: currentAction, awaitingPermission, contactPickerActive, pendingUri
 * and the reward flags. Receivers are registered in initContent and unregistered in onDestroy.
 */
package com.welmevan.popmusic.collections;

import com.google.gson.Gson;
import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.welmevan.popmusic.collections.ads.AdEventListener;
import com.welmevan.popmusic.collections.ads.AdHelper;
import com.welmevan.popmusic.collections.ads.AdSession;
import com.welmevan.popmusic.collections.ads.RewardedAdListener;
import com.welmevan.popmusic.collections.adapter.DetailPagerAdapter;
import com.welmevan.popmusic.collections.adapter.RingtoneAdapter;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.NetworkUtils;
import com.welmevan.popmusic.collections.common.RingtoneList;
import com.welmevan.popmusic.collections.common.ViewPagerCustomDuration;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.dialogs.DialogAlertComfirmPemission;
import com.welmevan.popmusic.collections.dialogs.DialogConfirmDownload;
import com.welmevan.popmusic.collections.dialogs.DialogConfirmInviteAppCut;
import com.welmevan.popmusic.collections.dialogs.DialogConfirmSetting;
import com.welmevan.popmusic.collections.dialogs.DialogConfirmWatchAds;
import com.welmevan.popmusic.collections.dialogs.DialogContactPermissionConfirm;
import com.welmevan.popmusic.collections.dialogs.DialogInviteAppCutWhenShowInterFail;
import com.welmevan.popmusic.collections.dialogs.DialogInviteRewarded;
import com.welmevan.popmusic.collections.dialogs.DialogPermissionConfirm;
import com.welmevan.popmusic.collections.dialogs.DialogRepeatComfirmPemission;
import com.welmevan.popmusic.collections.dialogs.DialogRingtoneQuestion;
import com.welmevan.popmusic.collections.dialogs.DialogSettingRingtoneSuccess;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.pagination.TaggedCallback;
import com.welmevan.popmusic.collections.pagination.TaggedValue;
import com.welmevan.popmusic.collections.pagination.VoidCallback;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.setting.SettingType;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Besides the click handler, the activity receives rewarded ad callbacks and interstitial ad
 * events from AdHelper's managers, which are pointed at it during initContent.
 */
public class DetailActivity extends AdBannerActivity implements View.OnClickListener, RewardedAdListener, AdEventListener{

    private DetailPagerAdapter ringtonePagerAdapter;
    private ViewPagerCustomDuration viewPager;
    private ImageView downloadIcon,settingIcon;
    private TextView nameText, setOnlineText;
    private View fakeShowContainer, fakeCallContainer, settingDefaultLayout, settingDetailView;
    private View fakeAlarmContainer, fakeSmsContainer;
    /**
     * Static, so it lives for the whole process across activity instances; uploadStatIfNew relies
     * on addIfAbsent so each numeric ringtone id is uploaded at most once per process.
     */
    private static CopyOnWriteArrayList<Integer> loggedRingtoneIds = new CopyOnWriteArrayList<>();
    /**
     * Set when the question dialog opens and cleared in applyPendingSetting; while true, onResume
     * does not retry a pending permission step.
     */
    private boolean questionInProgress;

    /**
     * Uri for contact's ringtone
     */
    private static Uri contactUri = null;
    /**
     * currentSettingType is the last type applied successfully and decides which fake preview is
     * shown and the feedback key; currentAction is the action the user chose and is still waiting
     * to run, and is cleared once startAction or handleContactResult consumes it.
     */
    private static SettingType currentSettingType = SettingType.RINGTONE, currentAction;
    /**
     * Filled by other screens before this activity starts; playableRingtones copies it without ad
     * placeholders, so changes made to it later do not reach the pager adapter.
     */
    public static List<Ringtone> ringtoneList = new ArrayList<>();
    /**
     * Set by updateQuestionRequired. When true, setting buttons open the question dialog first
     * and only go on after a correct answer.
     */
    private boolean questionRequired;
    private Ringtone currentRingtone;
    /**
     * Cancelled and dropped in both finish and onDestroy so a late result is not applied after the
     * screen closes.
     */
    private DownloadRingtoneTask downloadTask;
    private BaseTask uploadTask;

    private QuestionReceiver questionReceiver;
    private ConfirmSettingReceiver confirmSettingReceiver;
    private ConfirmDownloadReceiver confirmDownloadReceiver;
    private RewardedAdsReceiver rewardedAdsReceiver;
    private AlertPermissionReceiver alertPermissionReceiver;
    private RepeatPermissionReceiver repeatPermissionReceiver;
    private InviteCutReceiver inviteCutReceiver;
    private NextPlayReceiver nextPlayReceiver;
    private PlaySelectedReceiver playSelectedReceiver;


    /**
     * Ringtone preview
     */
    private android.media.Ringtone systemRingtone;
    private CloseDetailReceiver closeDetailReceiver;

    /**
     * Both the icon and the text of each setting row map to the same type, so a tap on either does
     * the same thing; setupSettingButtons stores the type as the view tag for
     * settingClickListener.
     */
    private final SparseArray<SettingType> actionViewMap = new SparseArray<SettingType>(){{
        put(R.id.icon_setting_call, SettingType.RINGTONE);
        put(R.id.text_setting_call, SettingType.RINGTONE);
        put(R.id.icon_setting_notify, SettingType.NOTIFICATION);
        put(R.id.text_setting_notify, SettingType.NOTIFICATION);
        put(R.id.icon_setting_alarm, SettingType.ALARM);
        put(R.id.text_setting_alarm, SettingType.ALARM);
        put(R.id.icon_setting_contact, SettingType.CONTACT_RINGTONE);
        put(R.id.text_setting_contact, SettingType.CONTACT_RINGTONE);
        put(R.id.download_detail, SettingType.DOWNLOAD);
        put(R.id.icon_favorite, SettingType.FAVORITE);
        put(R.id.text_favorite, SettingType.FAVORITE);
    }};

    private RingtonePlayer playerManager;
    /**
     * Number of detail openings allowed before the question dialog is required; replaced by the
     * stored "ad_count" value in initContent.
     */
    private int questionThreshold = 7;
    /**
     * Media URI written by saveRingtoneFile, often from the download task's background thread;
     * applyRingtone keeps the applied URI here so playOrStopPreview can play it.
     */
    private Uri pendingUri = null;
    /**
     * Makes showInterstitialThenFinish act only once per activity; CloseDetailReceiver also closes
     * the screen only after it has been set.
     */
    private boolean interstitialHandled = false;
    /**
     * Reset to true before each download and cleared by saveRingtoneFile or the task on any error;
     * onPostExecute reads it to choose between the success and failure paths.
     */
    private boolean downloadOk = true;
    private boolean settingPanelOpen = false;
    /**
     * True after the user approved a setting whose permissions may still have to be granted in
     * system screens; onResume retries startAction or the contact picker while it and
     * currentAction are set.
     */
    private boolean awaitingPermission = false;
    /**
     * Keeps the contact picker from being opened a second time from onResume or the permission
     * result while it is already showing.
     */
    private boolean contactPickerActive = false;
    /**
     * Set by onUserEarnedReward and consumed in onResume, which runs the download again. While it
     * is set, handleAction skips the download analytics so the same download is not counted twice.
     */
    private boolean rewardEarned = false;
    /**
     * Set when a rewarded ad fails to load; it makes isRewardRequired return true so downloads
     * skip the ad. Cleared when an ad loads or the pager scrolls.
     */
    private boolean rewardAdUnavailable = false;
    public int currentPosition = 0;

    /**
     * Builds the whole screen from the intent extras "KeyPositionRingtone" and "KeyRingtone" (the
     * ringtone as JSON). Views must be found before updateDownloadState and updateFavoriteIcon,
     * which use them. Setup errors are only logged, so a failure leaves a partly built screen.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail);
        playerManager = RingtonePlayer.getInstance();
        currentPosition = getIntent().getExtras().getInt("KeyPositionRingtone");
        setKeepScreenOn();
        getSupportActionBar().hide();
        try {
            String detailJson = getIntent().getExtras().getString("KeyRingtone");
            final Gson serializer = new Gson();
            // The favourite flag is recomputed from stored favourites instead of being taken from
            // the JSON.
            currentRingtone = serializer.fromJson(detailJson, Ringtone.class);
            currentRingtone.favorite(AppLogger.isFavorite(this, currentRingtone));
            //Back
            findViewById(R.id.layout_icon_back_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });


            // progressBar is inherited; it stays hidden until startAction begins work on an online
            // ringtone.
            progressBar = findViewById(R.id.progress_bar_waiting);
            hideProgressBar();


            //SetOnline Text
            setOnlineText = findViewById(R.id.text_set_online);
            setOnlineText.setVisibility(View.INVISIBLE);

            //Name
            nameText = findViewById(R.id.name_ringtone);
            nameText.setText(currentRingtone.getName());

            findViewById(R.id.layout_icon_delete).setOnClickListener(this);
            findViewById(R.id.text_delete_detail).setOnClickListener(this);

            downloadIcon = findViewById(R.id.icon_setting_download);
            settingDetailView = findViewById(R.id.layout_setting_detail);
            settingDetailView.setOnClickListener(this);
            settingIcon = findViewById(R.id.icon_setting_action);
            // Must run after downloadIcon and settingIcon are assigned, since it changes both.
            updateDownloadState();
            updateFavoriteIcon();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Scroll anim
            viewPager = findViewById(R.id.viewpager);
            viewPager.setScrollDuration(600);
            // A negative margin of one fifth of the screen width makes neighbouring pages overlap;
            // on a 1080 px wide display the margin is -216 px.
            viewPager.setPageMargin(-metrics.widthPixels / 5);
            // The adapter gets the list without ad entries and also works as the page transformer.
            ringtonePagerAdapter = new DetailPagerAdapter(this, new RingtoneList<>(playableRingtones()));
            viewPager.setPageTransformer(false, ringtonePagerAdapter);
            viewPager.setOffscreenPageLimit(3);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Any change of scroll state closes an open setting panel and refreshes the
                // download and favourite icons for the ringtone now shown. Clearing
                // rewardAdUnavailable makes the next ringtone check the ad requirement again.
                @Override
                public void onPageScrollStateChanged(int state) {
                    // settingDefaultLayout is only assigned further down in initContent, so the
                    // null check covers callbacks that arrive before that.
                    if (settingDefaultLayout!=null && settingDefaultLayout.getVisibility()==View.VISIBLE){
                        settingPanelOpen=false;
                        settingDetailView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_hide_setting_default));
                        hideSettingPanel();
                    }
                    updateDownloadState();
                    updateFavoriteIcon();
                    rewardAdUnavailable = false;

                }

                // Each page change counts a swipe for interstitial pacing, preloads an
                // interstitial, and binds the newly selected ringtone.
                @Override
                public void onPageSelected(int position) {
                    countSwipeForInterstitial();
                    loadInterstitialAd();
                    selectPage(position);
                    currentPosition = ringtonePagerAdapter.getItemPosition(currentRingtone);
                    // The flag is set on the first ever opening, so the next ringtone event is
                    // logged only from the second opening on.
                    if (SettingsStore.getInstance().getBooleanOrDefault("show_toast_first_open", false))
                        ringtonePagerAdapter.logNextRingtoneEvent();

                }
            });
            if (currentRingtone != null) {
                // The index passed in the intent is replaced by the ringtone's position in the
                // filtered adapter list, because ad entries were removed from it.
                currentPosition = ringtonePagerAdapter.getItemPosition(currentRingtone);
                viewPager.setAdapter(ringtonePagerAdapter);
                viewPager.setCurrentItem(currentPosition);
            }
            // Refreshes the current page after a 100 ms delay.
            viewPager.postDelayed(() -> scrollToCurrentPage(), 100);


            settingDefaultLayout = findViewById(R.id.layout_setting_default);


            //Setting Button View
            RelativeLayout detailLayout = findViewById(R.id.layout_detail_ringtone);
            setupSettingButtons(detailLayout);

            // The threshold must be read before updateQuestionRequired compares the open count with
            // it; the default of 7 applies when "ad_count" is not stored.
            questionThreshold = SettingsStore.getInstance().getInt("ad_count", questionThreshold);
            updateQuestionRequired();
            // Show Fake Call
            setupFakeCallViews();

            // Every receiver is registered as not exported, so only broadcasts from this app reach
            // it; each action string must match the one the matching dialog sends.
            confirmSettingReceiver = new ConfirmSettingReceiver();
            ContextCompat.registerReceiver(this, confirmSettingReceiver, new IntentFilter("confirmSettingRingtone"), ContextCompat.RECEIVER_NOT_EXPORTED);

            confirmDownloadReceiver = new ConfirmDownloadReceiver();
            ContextCompat.registerReceiver(this, confirmDownloadReceiver, new IntentFilter("confirm_download"), ContextCompat.RECEIVER_NOT_EXPORTED);


            rewardedAdsReceiver = new RewardedAdsReceiver();
            ContextCompat.registerReceiver(this, rewardedAdsReceiver, new IntentFilter("confirmWatchAds"), ContextCompat.RECEIVER_NOT_EXPORTED);
            nextPlayReceiver = new NextPlayReceiver();
            ContextCompat.registerReceiver(this, nextPlayReceiver, new IntentFilter("key_broadcast_next_play"), ContextCompat.RECEIVER_NOT_EXPORTED);
            playSelectedReceiver = new PlaySelectedReceiver();
            ContextCompat.registerReceiver(this, playSelectedReceiver, new IntentFilter("key_broadcast_play_selected_ringtone"), ContextCompat.RECEIVER_NOT_EXPORTED);
            alertPermissionReceiver = new AlertPermissionReceiver();
            ContextCompat.registerReceiver(this, alertPermissionReceiver, new IntentFilter("confirm_alert_permission"), ContextCompat.RECEIVER_NOT_EXPORTED);
            repeatPermissionReceiver = new RepeatPermissionReceiver();
            ContextCompat.registerReceiver(this, repeatPermissionReceiver, new IntentFilter("confirm_repeat_permission"), ContextCompat.RECEIVER_NOT_EXPORTED);
            inviteCutReceiver = new InviteCutReceiver();
            ContextCompat.registerReceiver(this, inviteCutReceiver, new IntentFilter("confirmInviteCut"), ContextCompat.RECEIVER_NOT_EXPORTED);
            // The activity becomes the listener of the shared rewarded and interstitial managers,
            // so their callbacks drive the reward flags and onAdEvent.
            AdHelper.getRewardedManager().setListener(this);
            AdHelper.getInterstitialManager(this).setAdEventListener(this);
            Analytics.getInstance().logEvent("e2_play_open_detail");
            AnalyticsTracker.getInstance().logEvent("e2_play_open_detail");
            String screen = AppLogger.getScreenName(MainApplication.getInstance().getCurrentPage());
            // The event name carries the screen the user came from, as given by
            // AppLogger.getScreenName.
            Analytics.getInstance().logEvent("e2_play_from_" + screen);
            AnalyticsTracker.getInstance().logEvent("e2_play_from_" + screen);
            // The "need download" toast is shown only on the very first opening, because the flag
            // is stored at once.
            if (!SettingsStore.getInstance().getBooleanOrDefault("show_toast_first_open", false)) {
                showToastOnUi(R.string.toast_need_download, Toast.LENGTH_LONG);
                SettingsStore.getInstance().putValue("show_toast_first_open", true);
            }
            AdSession.adSessionCount = 0;
            AppLogger.markDetailOpened();
        } catch (Exception e) {
            AppLogger.logError(e, "Error: ");
        }
        // Registered outside the try block so closing and question results still work when the
        // rest of setup failed.
        closeDetailReceiver = new CloseDetailReceiver();
        ContextCompat.registerReceiver(this, closeDetailReceiver, new IntentFilter("CloseDetailActivity"), ContextCompat.RECEIVER_NOT_EXPORTED);
        questionReceiver = new QuestionReceiver();
        ContextCompat.registerReceiver(this, questionReceiver, new IntentFilter("UnlockItem"), ContextCompat.RECEIVER_NOT_EXPORTED);

    }


    /**
     * Selects the ringtone on the given page and binds it to the views.
     */
    private synchronized void selectPage(int position) {
        try {
            if (ringtonePagerAdapter == null || position < 0 || position > ringtonePagerAdapter.getCount()) {
                return;
            }
            currentRingtone = ringtonePagerAdapter.getRingtone(position);
            bindRingtone(currentRingtone);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Rebinds the current ringtone, which restarts its playback through bindRingtone.
     */
    private class PlaySelectedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            bindRingtone(currentRingtone);
        }
    }

    /**
     * Moves to the next playable ringtone. At the end of the list only the counter grows: with 5
     * items, position 4 becomes 5, 5 < 5 fails, and nothing is selected.
     */
    private class NextPlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentPosition++;
            if (currentPosition < playableRingtones().size()) {
                selectPage(currentPosition);
            }
        }
    }

    /**
     * List to play will not include ads
     */
    private List<Ringtone> playableRingtones() {
        List<Ringtone> items = new ArrayList<>();
        if (ringtoneList == null)
            return items;
        for (Ringtone r : ringtoneList) {
            if (!"nativeAd".equalsIgnoreCase(r.getId()))
                items.add(r);
        }
        return items;
    }

    /**
     * Asks the adapter to redraw the page at currentPosition.
     */
    private void scrollToCurrentPage() {
        ringtonePagerAdapter.refreshItem(currentPosition);
    }

    private void openStoragePermissionDialog() {
        startActivity(new Intent(getApplicationContext(), DialogAlertComfirmPemission.class));
    }

    private void openDownloadConfirmDialog() {
        startActivity(new Intent(getApplicationContext(), DialogConfirmDownload.class));
    }

    private void openRepeatPermissionDialog() {
        startActivity(new Intent(getApplicationContext(), DialogRepeatComfirmPemission.class));
    }

    /**
     * Posts the toast to the UI thread because it is called from broadcast receivers and from task
     * callbacks; any error while showing it is logged.
     */
    private void showToastOnUi(int messageRes, int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(getApplicationContext(), messageRes, duration).show();
                } catch (Exception e) {
                    AppLogger.logError(e, DetailActivity.class.getSimpleName() + ".showToast() had an error");
                }
            }
        });
    }

    /**
     * Runs after the user approves a setting. It marks the permission step as pending and ends the
     * question phase so onResume may retry. The contact branch checks currentAction, not the type
     * argument.
     */
    private void applyPendingSetting(SettingType type) {
        awaitingPermission = true;
        questionInProgress = false;
        if (currentAction == SettingType.CONTACT_RINGTONE) {
            contactPickerActive = false;
            // Called with true here and with false from onResume and onActivityResult; the picker
            // opens only when the check succeeds.
            if (checkContactPermission(true)) {
                pickContact();
            }
        } else if (!checkWriteSettingsPermission()) {
            startAction(type);
        }
    }

    /**
     * "isApproved" counts as true when the extra is missing. Approval with a pending action
     * continues the setting; anything else cancels the pending permission step.
     */
    private class ConfirmSettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every result from the confirm dialog suppresses the app-open ad that would otherwise
            // follow the return to this activity.
            SettingsStore.getInstance().put("showAppOpenAds", false);
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            if (isApproved && currentAction != null)
                applyPendingSetting(currentAction);
            else
                awaitingPermission = false;
        }
    }

    /**
     * On approval the download starts at once when requestPermissionsByCode(111) returns true;
     * otherwise it waits for case 111 of onRequestPermissionsResult.
     */
    private class ConfirmDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            if (isApproved) {
                if (requestPermissionsByCode(111))
                    startAction(SettingType.DOWNLOAD);
            } else {
                // The deny flag is written once; afterwards handleAction and RewardedAdsReceiver
                // send the user to the repeat or storage permission dialogs instead of this one.
                if (!SettingsStore.getInstance().getBooleanOrDefault("clickDenyDialogConfirmDownload", false))
                    SettingsStore.getInstance().putValue("clickDenyDialogConfirmDownload", true);
                showShortToast(R.string.download_failed_confirm);
            }
        }
    }

    /**
     * Handles the answer from the watch-ads dialog; "inviteRewarded" tells whether it came from
     * the explanation dialog, which only changes the logged event names.
     */
    private class RewardedAdsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            boolean inviteRewarded = intent.getBooleanExtra("inviteRewarded", false);
            if (isApproved) {
                Analytics.getInstance().logEvent(inviteRewarded ? "e2_rewarded_accept_on_explain" : "e2_rewarded_click_view");
                AnalyticsTracker.getInstance().logEvent(inviteRewarded ? "e2_rewarded_accept_on_explain" : "e2_rewarded_click_view");
                // When the ad is shown, the download continues later through onUserEarnedReward
                // and onResume. When it cannot be shown, the download goes ahead without it, with
                // the same storage checks as handleAction.
                if (!AdHelper.showRewardedAd()) {
                    if (hasStoragePermissions(getApplicationContext())) {
                        startAction(SettingType.DOWNLOAD);
                    } else {
                        // Routing: if the confirm-download dialog was never denied, it is shown;
                        // if it was denied and at least one "don't ask again" denial is counted,
                        // the repeat dialog is shown; otherwise the storage permission dialog is
                        // shown.
                        int countDontShowStoragePermission = SettingsStore.getInstance().getInt("clickDontShowStoragePermission", 0);
                        if (!SettingsStore.getInstance().getBooleanOrDefault("clickDenyDialogConfirmDownload", false))
                            openDownloadConfirmDialog();
                        else if (countDontShowStoragePermission >= 1)
                            openRepeatPermissionDialog();
                        else openStoragePermissionDialog();
                    }
                }
            } else {
                if (!inviteRewarded) {
                    SettingsStore prefs = SettingsStore.getInstance();
                    // The first skip only clears skip_reward_first_time; the second also clears
                    // user_skip_reward_more_than_one and logs the "more than one" event once;
                    // later skips log only the cancel event.
                    if (prefs.getBooleanOrDefault("skip_reward_first_time", true)) {
                        prefs.put("skip_reward_first_time", false);
                    } else if (prefs.getBooleanOrDefault("user_skip_reward_more_than_one", true)) {
                        prefs.put("user_skip_reward_more_than_one", false);
                        Analytics.getInstance().logEvent("e2_rewarded_cancel_more_than_one");
                        AnalyticsTracker.getInstance().logEvent("e2_rewarded_cancel_more_than_one");
                    }
                    Intent intentDialog = new Intent(getApplicationContext(), DialogInviteRewarded.class);
                    startActivity(intentDialog);
                    Analytics.getInstance().logEvent("e2_rewarded_click_cancel");
                    AnalyticsTracker.getInstance().logEvent("e2_rewarded_click_cancel");
                } else {
                    Analytics.getInstance().logEvent("e2_rewarded_decline_on_explain");
                    AnalyticsTracker.getInstance().logEvent("e2_rewarded_decline_on_explain");
                }
            }
        }
    }

    private class AlertPermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            if (isApproved) {
                if (requestPermissionsByCode(111))
                    startAction(SettingType.DOWNLOAD);
            } else {
                showShortToast(R.string.download_failed_confirm);
            }
            // Every answer turns off the app-open ad for the next return to the app, since a
            // permission request may follow.
            MainApplication.getInstance().setAppOpenAdOnReturn(false);
        }
    }

    private class RepeatPermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainApplication.getInstance().setAppOpenAdOnReturn(false);
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            if (isApproved) {
                if (requestPermissionsByCode(111))
                    startAction(SettingType.DOWNLOAD);
            } else {
                showShortToast(R.string.download_failed_confirm);
            }
        }
    }

    /**
     * "isApproved" defaults to false here; the activity finishes whether or not the user accepted.
     */
    private class InviteCutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", false);
            if (isApproved) {
                openCutRingtoneApp("R13_Pop");
            }
            finish();
        }
    }

    /**
     * Launches the cutting app when AppLogger reports it installed; otherwise opens its store web
     * page with a referrer that carries the campaign name.
     */
    private void openCutRingtoneApp(String campaignName) {
        if (AppLogger.isCutAppInstalled(this)) {
            Intent appLink;
            appLink = getPackageManager().getLaunchIntentForPackage("com.techpro.cutringtone");
            appLink.addCategory(Intent.CATEGORY_LAUNCHER);
            appLink.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(appLink);
        } else {
            try {
                Intent playAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.techpro.cutringtone&referrer=" + "utm_source%3Dtpcom%26utm_medium%3D" + "=invitecut%26utm_campaign%3D" + campaignName));
                playAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(playAppIntent);
            } catch (android.content.ActivityNotFoundException anfe) {
                AppLogger.logError(anfe, "ActivityNotFoundException: ");
                Intent playAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.techpro.cutringtone&referrer=" + "utm_source%3Dtpcom%26utm_medium%3D" + "=invitecut%26utm_campaign%3D" + campaignName));
                playAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(playAppIntent);
            }
        }
    }

    /**
     * Only messages whose "SendFrom" is DialogRingtoneQuestion are handled. An approved and
     * correct answer with a pending action continues it; any other approved answer shows the
     * incorrect-answer toast; a dismissed dialog cancels the pending permission step.
     */
    private class QuestionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sender = intent.getStringExtra("SendFrom");
            boolean isApproved = intent.getBooleanExtra("isApproved", false);
            if (DialogRingtoneQuestion.class.getSimpleName().equals(sender)) {
                boolean isCorrect = intent.getBooleanExtra("isCorrect", false);
                if (isApproved) {
                    if (isCorrect && currentAction != null)
                        handleAction(currentAction);
                    else showShortToast(R.string.answer_incorrect);
                } else awaitingPermission = false;
            }
        }
    }

    /**
     * Routes a confirmed action. For downloads, a true isRewardRequired skips the ad and goes
     * straight to the storage checks; false opens the watch-ads dialog. Other types are logged and
     * send the user to DialogConfirmSetting, whose answer arrives in ConfirmSettingReceiver.
     */
    private void handleAction(SettingType type) {
        if (type == SettingType.DOWNLOAD) {
            // After an earned reward, onResume calls this method again with rewardEarned still
            // true, so the download events were already logged on the first pass and are skipped
            // here.
            if (!rewardEarned) {
                String screen = AppLogger.getScreenName(MainApplication.getInstance().getCurrentPage());
                Analytics.getInstance().logEvent("e2_download_from_" + screen);
                AnalyticsTracker.getInstance().logDownload(currentRingtone, screen);
                Analytics.getInstance().logEvent("e2_download_all");
                AnalyticsTracker.getInstance().logDownload(currentRingtone, "all");
            }
            if (isRewardRequired()) {
                if (hasStoragePermissions(getApplicationContext()))
                    startAction(SettingType.DOWNLOAD);
                else {
                    int countDontShowStoragePermission = SettingsStore.getInstance().getInt("clickDontShowStoragePermission", 0);
                    if (!SettingsStore.getInstance().getBooleanOrDefault("clickDenyDialogConfirmDownload", false))
                        openDownloadConfirmDialog();
                    else if (countDontShowStoragePermission >= 1)
                        openRepeatPermissionDialog();
                    else openStoragePermissionDialog();
                }
            } else {
                startActivity(new Intent(getApplicationContext(), DialogConfirmWatchAds.class));
                // Playback is paused if it is running, otherwise the player is reset, so the ad
                // dialog does not play over the ringtone.
                if (RingtonePlayer.getInstance().isPlayerPlaying()) {
                    RingtonePlayer.getInstance().pause();
                } else RingtonePlayer.getInstance().reset();
            }
        } else {
            AnalyticsTracker.getInstance().logSetRingtone(currentRingtone, type.getKey());
            Analytics.getInstance().logEvent("e2_set_ringtone_" + type.getKey());
            startActivity(new Intent(getApplicationContext(), DialogConfirmSetting.class));

        }
    }

    /**
     * Final step before the file work. It clears the pending-permission flag and, for online
     * ringtones, shows the progress message of the type and the progress bar, which onPostExecute
     * hides. currentAction is cleared after the work starts; a null type only clears it.
     */
    private void startAction(SettingType type) {
        awaitingPermission = false;
        if (type == null) {
            currentAction = null;
            return;
        }
        if (currentRingtone.isOnline()) {
            setOnlineText.setText(getString(type.getProgressMessage()));
            setOnlineText.setVisibility(View.VISIBLE);
            showProgressBar();
        }
        setRingtone(currentRingtone, type);
        currentAction = null;
    }

    /**
     * Stops playback and deletes the stored file, with deleteCallback reporting when the deletion
     * is done. It drops the ringtone from the downloaded list and clears AppLogger's cached URI
     * and file. Marking the ringtone online with an empty path makes other lists show it as
     * downloadable again after the "UpdateDownload" notice. The dialog is dismissed and the
     * activity finishes.
     */
    private void confirmDelete(Dialog dialog, View v) {
        RingtonePlayer.getInstance().stop();
        AppLogger.deleteRingtoneFile(getApplicationContext(), currentRingtone.getFile(), deleteCallback);
        AppLogger.removeDownloaded(getApplicationContext(), currentRingtone);
        AppLogger.cachedUri = null;
        AppLogger.cachedFile = null;

        currentRingtone.online(true).file("");
        //Update UI
        for (TaggedCallback taggedCallback : RingtoneAdapter.getRingtoneGroups()) {
            taggedCallback.onResult(new TaggedValue<Ringtone>("UpdateDownload", currentRingtone));
        }
        dialog.dismiss();
        finish();
    }

    /**
     * Shows a message once the file has been deleted
     */
    private VoidCallback deleteCallback = new VoidCallback() {
        @Override
        public void onDone() {
            showShortToast(R.string.delete_msg);
        }
    };

    /**
     * Every click first disables the view for 500 ms. Taps on the fake call, alarm or SMS previews
     * stop the preview, go to the invite or interstitial path, and hide the previews. The setting
     * button toggles the setting panel, but only for stored ringtones.
     */
    @Override
    public void onClick(View view) {
        disableViewBriefly(view);
        final int id = view.getId();
        switch (id) {
            case R.id.icon_accept_call:
            case R.id.icon_decline_call:
            case R.id.container_fake_call:
            case R.id.container_fake_alarm:
            case R.id.container_fake_sms:
                playOrStopPreview(false);
                showInviteOrFinish();
                hideSettingViews();
                break;
            case R.id.layout_setting_detail:
                if (currentRingtone.isOnline()) {
                    showToastOnUi(R.string.toast_need_download, Toast.LENGTH_LONG);
                } else {
                    // Stops the adapter's countdown before the panel opens or closes.
                    ringtonePagerAdapter.cancelCountdown();
                    if (settingPanelOpen) {
                        settingPanelOpen = false;
                        settingDetailView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_hide_setting_default));
                        hideSettingPanel();
                    } else {
                        settingPanelOpen = true;
                        settingDefaultLayout.setVisibility(View.VISIBLE);
                        settingDefaultLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_show_setting_default));
                        settingDetailView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_show_setting_default));
                        showSettingPanel();
                        AnalyticsTracker.getInstance().logSetRingtone(currentRingtone, "clickset");
                        Analytics.getInstance().logEvent("e2_set_ringtone");
                    }
                }
                break;
            case R.id.layout_icon_delete:
            case R.id.text_delete_detail:
                showDeleteDialog();
                break;
        }
    }

    /**
     * Below Android 10 the storage permission must be granted first; if requestPermissionsByCode
     * returns false the dialog is not shown at all. A missing dialog window also stops it before
     * show.
     */
    private void showDeleteDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!requestPermissionsByCode(111)) {
                return;
            }
        }
        RingtonePlayer.getInstance().pause();
        final Dialog dialog = new Dialog(DetailActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawableResource(R.color.transparent);
        // The yes button runs confirmDelete with this dialog; the no button only dismisses it.
        if (dialog.findViewById(R.id.answer_btn) != null)
            dialog.findViewById(R.id.answer_btn).setOnClickListener(v -> confirmDelete(dialog, v));
        if (dialog.findViewById(R.id.btn_no) != null)
            dialog.findViewById(R.id.btn_no).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        SettingsStore.getInstance().put("showAppOpenAds", false);
    }

    /**
     * Builds the system Ringtone lazily from pendingUri. With start true it plays unless it is
     * already playing; every other call stops it. When a preview exists the in-app player is reset
     * afterwards; without a URI the call does nothing.
     */
    private void playOrStopPreview(boolean start) {
        if (pendingUri != null && systemRingtone == null)
            systemRingtone = RingtoneManager.getRingtone(this, pendingUri);
        if (systemRingtone == null)
            return;
        if (start && !systemRingtone.isPlaying())
            systemRingtone.play();
        else {
            systemRingtone.stop();
        }
        RingtonePlayer.getInstance().reset();
    }

    /**
     * A stored ringtone is written and applied at once on the calling thread. An online one, or a
     * stored one whose apply threw, goes to DownloadRingtoneTask on the thread pool after
     * downloadOk and pendingUri are reset.
     */
    private void setRingtone(Ringtone ringtone, SettingType type) {
        try {
            if (!ringtone.isOnline()) {
                Uri uri = saveRingtoneFile(ringtone, type);
                applyRingtone(uri, type, ringtone, false);
                return;
            }
        } catch (Exception exception) {
            Analytics.getInstance().logEvent("e2_set_ringtone_fail");
            AnalyticsTracker.getInstance().logEvent("e2_set_ringtone_fail");
            AppLogger.logError(exception, "setRingtone");
        }

        downloadOk = true;
        pendingUri = null;
        downloadTask = new DownloadRingtoneTask(this);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RingtoneRequest(ringtone, type));
    }

    /**
     * Writes the ringtone file and registers it in the media store; returns null for plain downloads
     */
    private Uri saveRingtoneFile(Ringtone ringtone, SettingType type) {
        if (type == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return AppLogger.getMediaUri(getApplicationContext(), ringtone);
            }
            ContentValues values = new ContentValues();
            values.put("mime_type", "audio/mp3");
            // Sets each type's media column to true only for the chosen type; the three explicit
            // flags further down then set the ringtone, notification and alarm columns again.
            for (SettingType settingType : SettingType.values()) {
                values.put(settingType.getMediaColumn(), settingType.getMediaColumn().equals(type.getMediaColumn()));
            }
            values.put("is_music", false);
            File file = AppLogger.prepareRingtoneFile(this, ringtone, type);
            if (file == null) {
                showShortToast(R.string.permission_denied);
                return null;
            }
            ringtone.file(file.getPath());
            // Plain downloads stop after the file is prepared and its path recorded, so no media
            // row is made for them.
            if (type == SettingType.DOWNLOAD) {
                return null;
            }
            values.put("artist", "ringtones");
            values.put("_data", file.getAbsolutePath());
            values.put("title", file.getName());
            values.put("_size", file.length());
            values.put("is_ringtone", type == SettingType.RINGTONE);
            values.put("is_notification", type == SettingType.NOTIFICATION);
            values.put("is_alarm", type == SettingType.ALARM);
            Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = MainApplication.getInstance().getContentResolver()
                    .query(mediaUri, null, "_data=?", new String[]{file.getAbsolutePath()}, null);
            Uri uri;
            // An existing row for the same path is updated in place and its URI built from its
            // "_id"; for _id "42" the URI becomes EXTERNAL_CONTENT_URI with "/42" appended. With
            // no row, a new one is inserted.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                uri = ContentUris.withAppendedId(mediaUri, Long.valueOf(cursor.getString(cursor.getColumnIndex("_id"))));
                MainApplication.getInstance().getContentResolver().update(uri, values, null, null);
                cursor.close();
            } else {
                if (cursor != null) cursor.close();
                uri = MainApplication.getInstance().getContentResolver().insert(mediaUri, values);
            }
            return uri;
        } catch (Exception exception) {
            AppLogger.logError(exception, "DetailActivity", "Exception");
            downloadOk = false;
            return null;
        }
    }


    /**
     * Resets the adapter's equalizer and progress, shows the new name, finds the ringtone's
     * position, restarts playback, refreshes the download and favourite icons, and moves the pager
     * to that position. A null ringtone is ignored.
     */
    private void bindRingtone(Ringtone ringtone) {
        if (ringtone != null) {
            ringtonePagerAdapter.stopEqualizer();
            ringtonePagerAdapter.resetProgress();
            nameText.setText(ringtone.getName());
            currentPosition = ringtonePagerAdapter.getItemPosition(ringtone);
            ringtonePagerAdapter.restartPlayback();
            updateDownloadState();
            updateFavoriteIcon();
            viewPager.setCurrentItem(currentPosition);
        }
    }

    /**
     * Carries the ringtone and the target type into DownloadRingtoneTask, since AsyncTask takes a
     * single parameter type.
     */
    private class RingtoneRequest {
        private Ringtone ringtone;
        private SettingType type;

        private RingtoneRequest(Ringtone ringtone, SettingType type) {
            this.ringtone = ringtone;
            this.type = type;
        }

    }

    /**
     * Holds the activity only through a WeakReference, so a running task does not keep a closed
     * screen in memory. The background step calls saveRingtoneFile and stores its URI in
     * activity.pendingUri; it returns the ringtone, or null when the activity is gone or the step
     * throws.
     */
    private static class DownloadRingtoneTask extends AsyncTask<RingtoneRequest, Integer, Ringtone> {

        private WeakReference<DetailActivity> activityRef;
        private Long startTime;
        private SettingType type;

        private DownloadRingtoneTask(DetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Ringtone doInBackground(RingtoneRequest... requests) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null) {
                return null;
            }
            try {
                RingtoneRequest request = requests[0];
                Ringtone ringtone = request.ringtone;
                type = request.type;
                startTime = System.currentTimeMillis();
                activity.pendingUri = activity.saveRingtoneFile(ringtone, request.type);
                return ringtone;
            } catch (Exception e) {
                AppLogger.logError(e);
                activity.downloadOk = false;
                return null;
            }
        }


        /**
         * Returns early and cancels itself when the activity is gone or no ringtone came back.
         * Otherwise it hides the progress views, then either reports failure, or records the
         * download and applies the ringtone.
         */
        @Override
        public void onPostExecute(Ringtone ringtone) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null || ringtone == null) {
                this.cancel(true);
                return;
            }
            activity.setOnlineText.setVisibility(View.INVISIBLE);
            activity.hideProgressBar();

            try {
                // A failed download shows the failure text of the requested type and skips
                // applying and the stats upload.
                if (!activity.downloadOk && type != null) {
                    Analytics.getInstance().logEvent("e2_downloaded_failed");
                    AnalyticsTracker.getInstance().logEvent("e2_downloaded_failed");
                    activity.showShortToast(type.getFailureMessage());
                    return;
                }

                if (activity.downloadOk) {
                    AnalyticsTracker.getInstance().logDownloadDuration(ringtone, String.valueOf(System.currentTimeMillis() - startTime));
                    Analytics.getInstance().logEvent("e2_download_success_all");
                    AnalyticsTracker.getInstance().logEvent("e2_download_success_all");
                    SettingsStore settings = SettingsStore.getInstance();
                    Set<String> downloadedIds = settings.getStringSet("cached_data_down");
                    // online(false) marks the ringtone as stored before it is serialised, and its
                    // index is one past the current set size: with 3 entries stored it gets index
                    // 4. That same change makes the DOWNLOAD check below succeed.
                    downloadedIds.add(ringtone.online(false).setIndex(downloadedIds.size() + 1).toString());
                    settings.putStringSet2("cached_data_down", downloadedIds);
                    AppLogger.cachedUri = null;
                    //Update UI
                    for (TaggedCallback taggedCallback : RingtoneAdapter.getRingtoneGroups()) {
                        taggedCallback.onResult(new TaggedValue<Ringtone>("UpdateDownload", ringtone));
                    }
                }
                // Applies when a media URI was produced (a setting type) or when a plain download
                // has finished.
                if (activity.pendingUri != null || (type == SettingType.DOWNLOAD && !ringtone.isOnline()))  //download done
                    activity.applyRingtone(activity.pendingUri, type, ringtone, true);
                activity.uploadStatIfNew(ringtone.getId(), type);
            } catch (Exception e) {
                Analytics.getInstance().logEvent("e2_downloaded_failed");
                AnalyticsTracker.getInstance().logEvent("e2_downloaded_failed");
                AppLogger.logError(e);
            }

        }
    }

    /**
     * Returns 0 for any text that is not a whole number, null included: "12" gives 12, "abc" gives
     * 0.
     */
    private static Integer parseIntOrZero(String number) {
        try {
            return Integer.valueOf(number);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Marks the question phase so onResume holds off permission retries until the answer arrives
     * in QuestionReceiver.
     */
    private void openRingtoneQuestion() {
        questionInProgress = true;
        startActivity(new Intent(this, DialogRingtoneQuestion.class));
    }


    /**
     * Runs only with a URI, or for a finished plain download. The contact path writes
     * CUSTOM_RINGTONE only when a contact was picked. A SecurityException shows a long toast,
     * while other errors show a short failure toast.
     */
    private void applyRingtone(Uri uri, SettingType action, Ringtone ringtone, boolean isDownload) {
        if (uri != null || (action == SettingType.DOWNLOAD && !ringtone.isOnline()) ) {
            if (action != SettingType.DOWNLOAD) {
                try {
                    if (action != SettingType.CONTACT_RINGTONE) {

                        // Ringtone, notification and alarm use the system default slot for the
                        // action's RingtoneManager type.
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), action.getRingtoneManagerType(), uri);
                    } else if (contactUri != null) {
                        ContentValues values = new ContentValues(1);
                        values.put(ContactsContract.Data.CUSTOM_RINGTONE, uri.toString());
                        getContentResolver().update(contactUri, values, null, null);
                    }

                    AnalyticsTracker.getInstance().logSetRingtone(ringtone, action.getKey());
                    // Records the applied type and URI, and drops the old preview so
                    // playOrStopPreview builds a new one from this URI.
                    currentSettingType = action;
                    pendingUri = uri;
                    systemRingtone = null;
                    Intent fireConfirmDialog = new Intent(this, DialogSettingRingtoneSuccess.class);
                    fireConfirmDialog.putExtra("confirm_setting_success", action.getSuccessDialogKey());
                    startActivity(fireConfirmDialog);
                } catch (Exception exception) {
                    Analytics.getInstance().logEvent("e2_set_ringtone_fail");
                    AnalyticsTracker.getInstance().logEvent("e2_set_ringtone_fail");
                    AppLogger.logError(exception, "DetailActivity", "Exception");
                    if (exception instanceof SecurityException) {
                        showToastOnUi(R.string.permission_reject, Toast.LENGTH_LONG);
                    } else showShortToast(action.getFailureMessage());
                }
            } else if (isDownload) {
                showShortToast(action.getSuccessMessage());
                updateDownloadState();
                SettingsStore.getInstance().incrementRewardAdsCount();
                int countDownInviteCut = SettingsStore.getInstance().getInt("count_down_invite_cut", 0);
                AppLogger.inviteCutCounter++;
                AppLogger.logDebug(">>>>>>>>>>>>>>>>>countDownInviteCut: " + AppLogger.inviteCutCounter);
                if (SettingsStore.getInstance().getBooleanOrDefault("supportInviteCut", true)) {
                    // The invite dialog appears once the session counter reaches the stored
                    // "count_down_invite_cut" and the ringtone lasts longer than 20000. With a
                    // stored value of 3, the third long download opens it and the counter goes
                    // back to 0; with the default of 0, every long download qualifies.
                    if (AppLogger.inviteCutCounter >= countDownInviteCut && ringtone.getDuration() > 20000) {
                        AppLogger.inviteCutCounter = 0;
                        startActivity(new Intent(this, DialogConfirmInviteAppCut.class));
                        Analytics.getInstance().logEvent("e2_invite_app_dialog");
                        AnalyticsTracker.getInstance().logInvite("dialog", "afterdown");
                    }
                }
            }
            // Runs for every successful path above, setting types and plain downloads alike, but
            // not for a missing URI.
            AppLogger.onRingtoneApplied();
            AppLogger.saveAppliedRingtone(getApplicationContext(), ringtone);
        } else showShortToast(action.getFailureMessage());
    }

    /**
     * Looks up each mapped view inside the detail layout and wires it to settingClickListener with
     * the shared typeface.
     */
    private void setupSettingButtons(RelativeLayout detailLayout) {
        Typeface roboto = AppLogger.getTypeface(getApplicationContext());
        for (int i = 0; i < actionViewMap.size(); i++) {
            int actionId = actionViewMap.keyAt(i);
            SettingType action = actionViewMap.valueAt(i);
            bindSettingButton(detailLayout, actionId, action, roboto);
        }
    }

    /**
     * The tag stores the setting type so the shared click listener can tell the buttons apart.
     */
    private void bindSettingButton(RelativeLayout detailLayout, int actionId, SettingType action, Typeface roboto) {
        View settingButton = detailLayout.findViewById(actionId);
        settingButton.setTag(action);
        settingButton.setOnClickListener(settingClickListener);
        if (settingButton instanceof TextView) {
            ((TextView) settingButton).setTypeface(roboto);
        }
    }

    /**
     * Favourite taps are not debounced and only toggle the favourite. Other types need a network
     * connection when the ringtone is online. They pause or reset playback, remember the type as
     * currentAction, and then ask the question first when questionRequired is set, or go straight
     * to handleAction. A missing tag falls back to RINGTONE.
     */
    private final View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SettingType type = (SettingType) view.getTag();
            if (type != SettingType.FAVORITE)
                disableViewBriefly(view);
            if (type == null) type = SettingType.RINGTONE;
            if (currentRingtone == null)
                return;
            if (type == SettingType.FAVORITE) {
                toggleFavorite();
                return;
            }
            if (currentRingtone.isOnline() && !NetworkUtils.isConnected(getApplicationContext())) {
                showShortToast(R.string.msg_toast_connect_network);
            } else {
                if (RingtonePlayer.getInstance().isPlayerPlaying())
                    RingtonePlayer.getInstance().pause();
                else RingtonePlayer.getInstance().reset();
                // currentAction still holds the previous choice here, so the adapter countdown is
                // cancelled unless that choice was FAVORITE.
                if (currentAction != SettingType.FAVORITE) {
                    ringtonePagerAdapter.cancelCountdown();
                }
                currentAction = type;
                if (questionRequired)
                    openRingtoneQuestion();
                else {
                    handleAction(type);
                }
            }
        }
    };

    /**
     * Uploads a statistic only for ids that parse to a positive number and have not been sent yet
     * in this process; "0" or "x" are skipped.
     */
    private void uploadStatIfNew(String id, SettingType type) {
        Integer ringtoneId = parseIntOrZero(id);
        if (ringtoneId > 0 && loggedRingtoneIds.addIfAbsent(ringtoneId)) {
            new UploadStatTask().execute(id, type.getKey());
        }
    }

    /**
     * Default setting panel animation
     */
    private void hideSettingPanel() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.item_animation_hide);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                settingDefaultLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        findViewById(R.id.layout_setting_call).startAnimation(anim);
        findViewById(R.id.layout_setting_notify).startAnimation(anim);
        findViewById(R.id.layout_setting_alarm).startAnimation(anim);
        findViewById(R.id.layout_setting_contact).startAnimation(anim);
    }

    /**
     * Plays the fall-down animation on the four setting rows; the listener does nothing.
     */
    private void showSettingPanel() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.item_animation_fall_down);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        findViewById(R.id.layout_setting_call).startAnimation(anim);
        findViewById(R.id.layout_setting_notify).startAnimation(anim);
        findViewById(R.id.layout_setting_alarm).startAnimation(anim);
        findViewById(R.id.layout_setting_contact).startAnimation(anim);
    }

    /**
     * Shows the preview container with only one fake screen: alarm for ALARM, SMS for
     * NOTIFICATION, and the call screen for every other type, contact ringtone included.
     */
    private void showSettingSuccessView() {
        fakeShowContainer.setVisibility(View.VISIBLE);
        fakeCallContainer.setVisibility(View.GONE);
        fakeAlarmContainer.setVisibility(View.GONE);
        fakeSmsContainer.setVisibility(View.GONE);
        View successView = currentSettingType == SettingType.ALARM ? fakeAlarmContainer : currentSettingType == SettingType.NOTIFICATION ? fakeSmsContainer : fakeCallContainer;
        successView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the download controls for online ringtones and the delete controls for stored ones
     */
    private void updateDownloadState() {
        if (!currentRingtone.isOnline()) {
            findViewById(R.id.layout_setting_download).setVisibility(View.GONE);
            findViewById(R.id.text_download_detail).setVisibility(View.GONE);
            findViewById(R.id.layout_icon_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.text_delete_detail).setVisibility(View.VISIBLE);
            setDownloadButtonState(false);
        } else {
            // Shows the viewed-reward icon when isRewardRequired is true, meaning no ad is needed
            // for this ringtone.
            downloadIcon.setImageResource(isRewardRequired() ?
                    R.drawable.img_download_viewed_reward : R.drawable.img_button_download);
            findViewById(R.id.layout_setting_download).setVisibility(View.VISIBLE);
            findViewById(R.id.text_download_detail).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_icon_delete).setVisibility(View.GONE);
            findViewById(R.id.text_delete_detail).setVisibility(View.GONE);
            setDownloadButtonState(true);
        }
    }

    private void showRewardedDownloadIcon() {
        downloadIcon.setImageResource(R.drawable.img_download_viewed_reward);
    }

    /**
     * Reads the favourite state from AppLogger each time rather than from the ringtone object.
     */
    private void updateFavoriteIcon() {
        if (AppLogger.isFavorite(getApplicationContext(), currentRingtone)) {
            ((ImageView) findViewById(R.id.icon_favorite)).setImageResource(R.drawable.icon_favorited_detail);
        } else ((ImageView) findViewById(R.id.icon_favorite)).setImageResource(R.drawable.icon_favorite_detail);
    }

    /**
     * When the app was rated or the invite state is blocked, it goes to the interstitial path;
     * otherwise it broadcasts "ShowDialogInviteReceiver" with a feedback key and finishes. The key
     * joins the type key and ringtone id with "_": key "K" and id "57" give "K_57", and "1000000"
     * stands in when no ringtone is set.
     */
    private void showInviteOrFinish() {
        if (SettingsStore.getInstance().getBoolean("rate_app_key") || getInviteState().isBlocked()) {
            showInterstitialThenFinish(true);
        } else {
            // Invite
            AnalyticsTracker.getInstance().logEvent("e2_rate_popup_invite_show");
            Analytics.getInstance().logEvent("e2_rate_popup_invite_show");
            String id = currentRingtone != null ? currentRingtone.getId() : "1000000";
            String type = currentSettingType.getKey();
            String keyFeedback = type + "_" + id;
            Intent fireDialogInvite = new Intent("ShowDialogInviteReceiver");
            fireDialogInvite.putExtra("TypeFeedbackKey", keyFeedback);
            getApplicationContext().sendBroadcast(fireDialogInvite);
            finish();
        }
    }

    /**
     * Acts only on the first call. When AdSession says so, it returns RESULT_OK with
     * "showFANInterAds" for the caller and finishes; otherwise AdHelper shows the interstitial and
     * closes, with finishOnly passed along.
     */
    private void showInterstitialThenFinish(boolean finishOnly) {
        if (!interstitialHandled) {
            interstitialHandled = true;
            if (AdSession.getInstance(this).shouldShowFanInter()) {
                // fire fan inter ad
                Intent intent = new Intent();
                intent.putExtra("showFANInterAds", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                AdHelper.showInterstitialThenClose(finishOnly);
            }
        }
    }

    /**
     * Requires the question once the stored open count is above the threshold, and resets the
     * count. With threshold 7 a count of 8 requires it and 7 does not. The flag is never cleared
     * here.
     */
    private void updateQuestionRequired() {
        int detailOpenCount = AppLogger.getDetailOpenCount();
        if (detailOpenCount > questionThreshold) {
            questionRequired = true;
            AppLogger.resetDetailOpenCount();
        }
    }

    /**
     * True means the ad step is skipped: rewards are switched off (reward_count is -1), the
     * rewarded ad failed to load, or this ringtone's id was already rewarded.
     */
    private boolean isRewardRequired() {
        Set<String> rewardedIds = SettingsStore.getInstance().getStringSet("list_id_ringtone");
        return SettingsStore.getInstance().getInt("reward_count", SettingsStore.defaultRewardCount) == -1
                || rewardAdUnavailable || rewardedIds.contains(currentRingtone.getId());
    }

    private void loadInterstitialAd() {
        AdHelper.preloadInterstitialAd();
    }

    private void countSwipeForInterstitial() {
        AdHelper.onDetailPageSwiped();
    }

    /**
     * Blocks repeat taps for 500 ms by disabling the view and enabling it again on the main
     * looper.
     */
    private void disableViewBriefly(View view) {// avoid duplicate click
        view.setEnabled(false);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Starts the accept-call and alarm animations, wires the fake previews to onClick, and fills
     * the time and date texts once with the time of setup.
     */
    private void setupFakeCallViews() {
        setAnimScale(findViewById(R.id.icon_accept_call));
        setAnimAlarmRotate(findViewById(R.id.icon_fake_alarm));
        fakeShowContainer = findViewById(R.id.container_show_fake);
        fakeCallContainer = findViewById(R.id.container_fake_call);
        fakeCallContainer.setOnClickListener(this);
        fakeAlarmContainer = findViewById(R.id.container_fake_alarm);
        fakeAlarmContainer.setOnClickListener(this);
        fakeSmsContainer = findViewById(R.id.container_fake_sms);
        fakeSmsContainer.setOnClickListener(this);
        findViewById(R.id.icon_decline_call).setOnClickListener(this);
        findViewById(R.id.icon_accept_call).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_time_alarm)).setText(AppLogger.timeFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_time_sms)).setText(AppLogger.timeFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_time_day_sms)).setText(AppLogger.dateFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_msg_fake_sms_time_day)).setText(AppLogger.dateFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_msg_fake_sms_time)).setText(AppLogger.timeFormat.format(Calendar.getInstance().getTime()));
    }

    private void hideSettingViews() {
        fakeShowContainer.setVisibility(View.GONE);
        fakeCallContainer.setVisibility(View.GONE);
        fakeAlarmContainer.setVisibility(View.GONE);
        fakeSmsContainer.setVisibility(View.GONE);
    }

    /**
     * Pauses the in-app player and stops the system preview whenever the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playerManager.isPlaying())
            playerManager.pause();
        playOrStopPreview(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes an earned reward: the download is rerun before the flag is cleared, so
        // handleAction still sees it as set.
        if (rewardEarned) {
            RingtonePlayer.getInstance().pause();
            handleAction(SettingType.DOWNLOAD);
            Analytics.getInstance().logEvent("e1_rewarded_earned");
            AnalyticsTracker.getInstance().logEvent("e1_rewarded_earned");
            rewardEarned = false;
        }
        // From Android 6 on, a pending action is retried only when no question is in progress and
        // the app may now write system settings. A contact action opens the picker if it is not
        // already open and contact permission is held; other actions also need storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !questionInProgress) {
            if (awaitingPermission && currentAction != null) {
                if (Settings.System.canWrite(this)) {
                    if (currentAction == SettingType.CONTACT_RINGTONE) {
                        if (!contactPickerActive) {
                            if (checkContactPermission(false)) {
                                pickContact();
                            }
                        }
                    } else if (hasStoragePermissions(getApplicationContext())) {
                        startAction(currentAction);
                    }
                }
            }
        }
        AppLogger.onDetailResumed();
    }

    private void showShortToast(int messageRes) {
        showToastOnUi(messageRes, Toast.LENGTH_SHORT);
    }

    /**
     * Banner unit used by AdBannerActivity for this screen.
     */
    @Override
    public String getAdUnitId() {
        return getString(R.string.admod_ad_detail_banner_unit_id);
    }

    /**
     * Dispatches on the "SendFrom" extra. From MainApplication it closes the screen only after an
     * interstitial was handled. The permission and contact dialogs trigger permission requests or
     * a rejection toast. The success dialog either starts the fake preview or goes to the invite
     * path. Every message suppresses the app-open ad.
     */
    private class CloseDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sender = intent.getStringExtra("SendFrom");
            if (MainApplication.class.getSimpleName().equalsIgnoreCase(sender)) {
                if (interstitialHandled) finish();
            } else if (DialogPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sender)) {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                if (isApproved) {
                    requestStoragePermission();
                } else showToastOnUi(R.string.permission_reject, Toast.LENGTH_LONG);
            } else if (DialogContactPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sender)) {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                // Contact permission is requested with code 102 only while a contact ringtone is
                // pending, and the result arrives in onRequestPermissionsResult.
                if (isApproved && currentAction == SettingType.CONTACT_RINGTONE) {
                    requestPermissionsByCode(102);
                    MainApplication.getInstance().setAppOpenAdOnReturn(false);
                } else {
                    showToastOnUi(R.string.permission_reject, Toast.LENGTH_LONG);
                }
            } else if (DialogSettingRingtoneSuccess.class.getSimpleName().equals(sender)) {
                boolean isTry = intent.getBooleanExtra("isApproved", false);
                if (isTry) {
                    AnalyticsTracker.getInstance().logEvent("e2_set_try_ringtone");
                    Analytics.getInstance().logEvent("e2_set_try_ringtone");
                    showSettingSuccessView();
                    playOrStopPreview(true);
                } else {
                    showInviteOrFinish();
                }
            }
            SettingsStore.getInstance().put("showAppOpenAds", false);
        }
    }

    /**
     * Stops the preview first. When "supportFanInter" is off and AdSession asks for that ad, back
     * goes through at once. Otherwise an interstitial is tried once if the device is online and
     * interstitials are supported.
     */
    @Override
    public void onBackPressed() {
        SettingsStore.getInstance().put("showAppOpenAds", false);
        playOrStopPreview(false);
        if (!SettingsStore.getInstance().getBoolean("supportFanInter"))
            if (AdSession.getInstance(this).shouldShowFanInter()) {
                super.onBackPressed();
                return;
            }
        if (!interstitialHandled && NetworkUtils.isConnected(this) && SettingsStore.getInstance().isSupportInter()) {
            showInterstitialThenFinish(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Cancels a running download and stops playback before the activity closes; onDestroy repeats
     * the cancel but finds the task already null.
     */
    @Override
    public void finish() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        RingtonePlayer.getInstance().stop();
        super.finish();
    }

    /**
     * Resets the ad session count, cancels background work, and unregisters every receiver that
     * was created. The null checks skip receivers whose setup never ran. The adapter's ad receiver
     * and the player's finish listener are released as well.
     */
    @Override
    public void onDestroy() {
        AdSession.adSessionCount = 0;
        SettingsStore.getInstance().put("showAppOpenAds", false);
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        if (questionReceiver != null) {
            unregisterReceiver(questionReceiver);
            questionReceiver = null;
        }
        if (confirmSettingReceiver != null) {
            unregisterReceiver(confirmSettingReceiver);
            confirmSettingReceiver = null;
        }

        if (confirmDownloadReceiver != null) {
            unregisterReceiver(confirmDownloadReceiver);
            confirmDownloadReceiver = null;
        }
        if (rewardedAdsReceiver != null) {
            unregisterReceiver(rewardedAdsReceiver);
            rewardedAdsReceiver = null;
        }
        if (closeDetailReceiver != null) {
            unregisterReceiver(closeDetailReceiver);
            closeDetailReceiver = null;
        }
        if (nextPlayReceiver != null) {
            unregisterReceiver(nextPlayReceiver);
            nextPlayReceiver = null;
        }
        if (alertPermissionReceiver != null) {
            unregisterReceiver(alertPermissionReceiver);
            alertPermissionReceiver = null;
        }
        if (repeatPermissionReceiver != null) {
            unregisterReceiver(repeatPermissionReceiver);
            repeatPermissionReceiver = null;
        }
        if (inviteCutReceiver != null) {
            unregisterReceiver(inviteCutReceiver);
            inviteCutReceiver = null;
        }
        if (playSelectedReceiver != null) {
            unregisterReceiver(playSelectedReceiver);
            playSelectedReceiver = null;
        }

        if (playerManager != null)
            playerManager.setFinishListener(null);
        if (ringtonePagerAdapter != null) {
            ringtonePagerAdapter.unregisterAdsReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onRewardedAdLoaded() {
        rewardAdUnavailable = false;
    }

    /**
     * Marks the reward for onResume, resets the rewarded ad count, and adds this ringtone's id to
     * the rewarded set so isRewardRequired returns true for it later.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        rewardEarned = true;
        SettingsStore.getInstance().putValue("showRewardAdsCount", 0);
        showRewardedDownloadIcon();
        //add item download to list
        Set<String> rewardedIds = SettingsStore.getInstance().getStringSet("list_id_ringtone");
        rewardedIds.add(currentRingtone.getId());
        SettingsStore.getInstance().putStringSet2("list_id_ringtone", rewardedIds);
    }

    @Override
    public void onRewardedAdFailed() {
        rewardAdUnavailable = true;
    }

    /**
     * When the stored setting asks for it, the player is reset and the invite dialog for a failed
     * interstitial is opened.
     */
    @Override
    public void onAdEvent() {
        if (SettingsStore.getInstance().isInviteAfterInterFail()) {
            RingtonePlayer.getInstance().reset();
            startActivity(new Intent(getApplicationContext(), DialogInviteAppCutWhenShowInterFail.class));
            Analytics.getInstance().logEvent("e2_invite_app_dialog");
            AnalyticsTracker.getInstance().logInvite("dialog", "interfail");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SettingsStore.getInstance().put("showAppOpenAds", false);
        MainApplication.getInstance().setAppOpenAdOnReturn(false);
        // Code 111 is the storage request and 102 the contacts request; other codes return without
        // the rejection toast that the two cases can reach at the end.
        switch (requestCode) {
            case 111:
                // A grant starts the pending action if it is a download or the app can write
                // system settings, and returns before the toast.
                if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.getInstance().logEvent("e2_permission_allow");
                    Analytics.getInstance().logEvent("e2_permission_allow");
                    if (currentAction != null) {
                        if (currentAction == SettingType.DOWNLOAD || Settings.System.canWrite(this))
                            startAction(currentAction);
                        return;
                    }
                } else {
                    AnalyticsTracker.getInstance().logEvent("e2_permission_deny");
                    Analytics.getInstance().logEvent("e2_permission_deny");
                    if (currentAction == SettingType.DOWNLOAD) {
                        if (!SettingsStore.getInstance().getBooleanOrDefault("clickDenyDialogConfirmDownload", false)) {
                            SettingsStore.getInstance().putValue("clickDenyDialogConfirmDownload", true);
                        }
                        int grantAccessCount = SettingsStore.getInstance().getInt("grantAccessPermissionStorageCounting", 0);
                        logCounter("grantAccessPermissionStorageCounting", grantAccessCount + 1);
                        // Without a rationale (the user chose not to be asked again) the stored
                        // count grows; at 2 the app settings page opens instead of the toast. A
                        // stored 1 becomes 2 and opens it.
                        if (!(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                            int countDontShowStoragePermission = SettingsStore.getInstance().getInt("clickDontShowStoragePermission", 0) + 1;
                            logCounter("clickDontShowStoragePermission", countDontShowStoragePermission);
                            if (countDontShowStoragePermission >= 2) {
                                openAppSettings();
                                return;
                            }
                        }
                    }
                }
                break;
            case 102:
                if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!contactPickerActive && currentAction != null && Settings.System.canWrite(this)) {
                        AnalyticsTracker.getInstance().logEvent("e2_permission_allow");
                        Analytics.getInstance().logEvent("e2_permission_allow");
                        pickContact();
                        return;
                    }
                } else {
                    AnalyticsTracker.getInstance().logEvent("e2_permission_deny");
                    Analytics.getInstance().logEvent("e2_permission_deny");
                    int grantAccessCount = SettingsStore.getInstance().getInt("grantAccessPermissionContactCounting", 0);
                    logCounter("grantAccessPermissionContactCounting", grantAccessCount + 1);
                    // Counts as never-ask when either contacts permission has no rationale to
                    // show; it shares the storage counter and the same limit of 2.
                    boolean isNeverAskContactPermission = !(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)
                            && shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS));
                    if (isNeverAskContactPermission) {
                        int countDontShowStoragePermission = SettingsStore.getInstance().getInt("clickDontShowStoragePermission", 0) + 1;
                        logCounter("clickDontShowStoragePermission", countDontShowStoragePermission);
                        if (countDontShowStoragePermission >= 2) {
                            openAppSettings();
                            return;
                        }
                    }
                }
                break;
            default:
                return;
        }
        showToastOnUi(R.string.permission_reject, Toast.LENGTH_LONG);
    }

    /**
     * Code 103 is the contact picker: a successful pick is applied only when contact permission is
     * still held. For code 222, from Android 10 on, a pending contact action opens the picker or
     * requests contact permission once writing settings is allowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SettingsStore.getInstance().put("showAppOpenAds", false);
        MainApplication.getInstance().setAppOpenAdOnReturn(false);
        if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                if (!checkContactPermission(false)) return;
                handleContactResult(data);
            }
        } else if (requestCode == 222) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    Settings.System.canWrite(this) && currentAction == SettingType.CONTACT_RINGTONE) {
                if (checkContactPermission(false)) pickContact();
                else requestPermissionsByCode(102);
            }
        }
    }

    /**
     * Sets "goToDetailSettingSystem" and opens this app's page in the system settings.
     */
    private void openAppSettings() {
        SettingsStore.getInstance().put("goToDetailSettingSystem", true);
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Keeps the picked contact's URI for applyRingtone and sets the ringtone while a pending
     * action exists, then clears that action; errors are logged. It always returns true.
     */
    private boolean handleContactResult(Intent data) {
        try {
            //the user has picked a contact
            contactUri = data.getData();
            if (contactUri != null && currentAction != null) {
                setRingtone(currentRingtone, currentAction);
                currentAction = null;
            }
        } catch (Exception ex) {
            AppLogger.logError(ex, "Set Ringtone for Contact error");
        }
        return true;
    }

    //contact ringtone
    private void pickContact() {
        contactPickerActive = true;
        contactUri = null;
        final Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickContactIntent, 103);
    }

    /**
     * Sends the download statistic; params are the id and the type key, with "down" used when only
     * the id is given.
     */
    private static class UploadStatTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String type = params.length > 1 ? params[1] : "down";
            ContentRepository.fetchPlain(ServerConfig.getInstance().downloadRequest().create(params[0], type), false);
            return null;
        }
    }

    private static class BaseTask extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... params) {
            throw new AbstractMethodError();
        }
    }

    /**
     * Saves counts up to 5 only, so the stored value stops at 5 (6 is not written), while the
     * debug log shows every count.
     */
    private void logCounter(String key, int count) {
        final int maxCountLog = 5;
        if (count <= maxCountLog) {
            SettingsStore.getInstance().putValue(key, count);
        }
        AppLogger.logDebug(">>>>>>" + key + count);
    }

    /**
     * switchFavorite's result is the new state: true shows the success message and filled icon,
     * false the other. Every ringtone group is then sent "UpdateFavorite".
     */
    private void toggleFavorite() {
        ImageView icon = findViewById(R.id.icon_favorite);
        if (AppLogger.switchFavorite(getApplicationContext(), currentRingtone)) {
            showShortToast(SettingType.FAVORITE.getSuccessMessage());
            icon.setImageResource(R.drawable.icon_favorited_detail);
        } else {
            icon.setImageResource(R.drawable.icon_favorite_detail);
            showShortToast(SettingType.FAVORITE.getFailureMessage());
        }
        for (TaggedCallback taggedCallback : RingtoneAdapter.getRingtoneGroups()) {
            taggedCallback.onResult(new TaggedValue<Ringtone>("UpdateFavorite", currentRingtone));
        }
    }

    /**
     * true is passed for online ringtones and shows the disabled setting icon; false shows the
     * active set icon.
     */
    private void setDownloadButtonState(boolean download) {
        settingIcon.setImageResource(download ? R.drawable.img_setting_disable : R.drawable.img_set_detail);
        settingIcon.setBackgroundResource(download ?R.drawable.bg_icon_feature_detail : R.drawable.bg_icon_download_detail);
    }
}

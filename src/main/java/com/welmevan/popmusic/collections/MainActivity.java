/*
 * Hosts the main screen of the ringtone app. initContent records first-open, last-open and daily
 * state, captures the system default ringtone URIs, initializes ads, opens the home tab, wires
 * clicks, registers two receivers and starts delayed work for the version check, notifications and
 * the count bubble. Back presses go from the drawer to the current tab, then to home, then once to
 * the exit dialog; the static showRater flag gates that last step. An override of sendBroadcast
 * catches "CLOSE_WAIT" from that dialog to hide the progress view and set the flag again.
 * onDestroy unregisters the receivers and releases the shared singletons.
 */
package com.welmevan.popmusic.collections;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welmevan.popmusic.collections.ads.AdHelper;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.NetworkUtils;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.fragments.CollectionFragment;
import com.welmevan.popmusic.collections.fragments.HomeFragment;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.loader.HttpLoader;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.notify.NotifyHandler;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.service.NotifyService;
import com.welmevan.popmusic.collections.service.OriginStorageManager;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.util.Arrays;
import java.util.Calendar;

import lib.exit.dialog.ExitDialog;
import lib.exit.dialog.config.ExitConfig;

public class MainActivity extends BaseActivity {

    /**
     * Set by ShowDownloadedReceiver and consumed once in onPendingTabSelect, which clears it
     * before switching to the profile tab.
     */
    private boolean openProfileOnResume;
    /**
     * Keeps the update dialog to at most one showing per activity instance, even if the version
     * check runs more than once.
     */
    private boolean updateDialogShown;

    private void showToastOnUi(final int messageRes, final int toastDuration) {
        // Posting to the UI thread lets callers on any thread use this. A failing Toast is logged,
        // not thrown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(getApplicationContext(), messageRes, toastDuration).show();
                } catch (Exception e) {
                    AppLogger.logException(e, getClass().getSimpleName() + ".showToast() had an error");
                }
            }
        });
    }

    private class ShowDownloadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only raises the flag; the tab switch itself waits for onPendingTabSelect.
            openProfileOnResume = true;
        }
    }

    /**
     * Kept so onDestroy unregisters the same instance that initContent registered.
     */
    private ShowDownloadedReceiver showDownloadedReceiver;

    private class UpdateBubbleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getStringExtra("action_name");
            // Broadcasts on "common_action_key" with any other action_name are ignored; the match
            // ignores case.
            if ("UpdateBubbleNotify".equalsIgnoreCase(actionName)) {
                updateBubbleVisibility();
            }
        }
    }

    private UpdateBubbleReceiver updateBubbleReceiver;

    /**
     * Static, so it is shared by every instance in the process. True lets the next back press on
     * the home tab show the exit dialog, and onBackPressed clears it on use. onDestroy and the
     * "CLOSE_WAIT" broadcast set it again.
     */
    private static boolean showRater = true;

    /**
     * Set by the first check in initContent. onResume checks again only while this is false.
     */
    private boolean networkAvailable;

    private void checkLatestVersion() {
        // The interval equals the total time, so onTick is unused and onFinish runs once after 5
        // seconds, on the thread that created the timer.
        new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // not implement
            }

            @Override
            public void onFinish() {
                try {
                    String appVersion = FirebaseRemoteConfig.getInstance().getString("latest_version_app");
                    // A non-empty remote value is cached. An empty one falls back to the last
                    // cached value, so a launch without fresh config still sees the last known
                    // version.
                    if (!TextUtils.isEmpty(appVersion)) {
                        SettingsStore.getInstance().putValue("latest_version_app", appVersion);
                    } else {
                        appVersion = SettingsStore.getInstance().getString("latest_version_app");
                    }

                    if (!TextUtils.isEmpty(appVersion)) {
                        try {
                            // Value is "<versionCode>_<flag>"; a flag containing "required" forces the update
                            String[] arrVal = appVersion.split("_");
                            int latestVersionCode = 0;
                            boolean isRequired = false;
                            if (arrVal.length > 0) {
                                latestVersionCode = Integer.parseInt(arrVal[0]);
                                isRequired = arrVal.length > 1 && arrVal[1].contains("required");
                            }

                            if (!updateDialogShown) {
                                // Only codes strictly above 22 show the dialog: 22 shows nothing,
                                // 23 does.
                                if (latestVersionCode > 22) {
                                    updateDialogShown = true;
                                    showUpdateDialog(isRequired);
                                }
                            }
                        } catch (Exception ex) {
                            AppLogger.logException(ex);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }.start();
    }

    /**
     * Tab-specific search events are logged only for the home and collection tabs. Playback stops
     * and the generic events are logged on every call. The unused View parameter lets this method
     * serve as the click listener reference wired in initContent.
     */
    private void onSearchClick(@SuppressWarnings("unused") View view) {
        if (currentFooterId == R.id.footer_home) {
            Analytics.getInstance().logEvent("e2_search_from_home");
            AnalyticsTracker.getInstance().logSearchOpen("home");
        } else if (currentFooterId == R.id.footer_collection) {
            Analytics.getInstance().logEvent("e2_search_from_list");
            AnalyticsTracker.getInstance().logSearchOpen("list");
        }

        RingtonePlayer.getInstance().stop();
        Analytics.getInstance().logEvent("e2_search_open");
        AnalyticsTracker.getInstance().logSearchOpen("all");
        Intent intentSearch = new Intent(MainActivity.this, SearchActivity.class);

        startActivity(intentSearch);
    }

    private void saveDefaultRingtones() {
        try {
            SettingsStore sharedManager = SettingsStore.getInstance();
            // Returns once FirstOpenTime is set, so the system defaults are captured only before
            // the first open is recorded; persistOpenDate relies on calling this before it writes
            // that time. A null URI leaves its key unset.
            long firstOpenTime = sharedManager.getLong("FirstOpenTime", 0L);
            if (firstOpenTime > 0) {
                return;
            }

            Uri uriDefaultRing = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
            if (uriDefaultRing != null) {
                sharedManager.putValue("defaultRingtoneURI", uriDefaultRing.toString());
            }

            Uri uriDefaultNotify = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
            if (uriDefaultNotify != null) {
                sharedManager.putValue("defaultNotificationURI", uriDefaultNotify.toString());
            }

            Uri uriDefaultAlarm = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM);
            if (uriDefaultAlarm != null) {
                sharedManager.putValue("defaultAlarmURI", uriDefaultAlarm.toString());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void persistOpenDate() {
        try {
            saveDefaultRingtones();

            SettingsStore shareManager = SettingsStore.getInstance();
            // A user not yet flagged as new who has no FirstOpenTime is marked new in both the
            // stored value and the in-memory flag.
            boolean isNewUser = shareManager.isNewUser();
            if (!isNewUser) {
                long firstOpenTime = shareManager.getLong("FirstOpenTime", 0L);
                if (firstOpenTime <= 0) {
                    shareManager.putValue("IsNewUser", Boolean.TRUE);
                    shareManager.setNewUser(true);
                }
            }

            // FirstOpenTime is written only when absent or non-positive, while LastOpenTime is
            // overwritten on every call.
            long firstTime = shareManager.getLong("FirstOpenTime", 0L);
            if (firstTime <= 0) {
                firstTime = System.currentTimeMillis();
                shareManager.putValue("FirstOpenTime", firstTime);
            }
            shareManager.putValue("LastOpenTime", System.currentTimeMillis());

            Calendar c = Calendar.getInstance();
            String today = AppLogger.dateFormat.format(c.getTime());

            String storedDay = shareManager.getString("TODAY");
            // Any stored value other than today's formatted string counts as a new day, so the day
            // is saved and the daily counters are reset once per day.
            if (!today.equals(storedDay)) {
                shareManager.putValue("TODAY", today);
                AppLogger.resetDailyCounters();
            }

            // The check sits inside the try, so an earlier failure skips it.
            checkLatestVersion();
        } catch (Exception e) {
            AppLogger.logException(e, "persistOpenDate error");
        }
    }

    /**
     * Builds an exit config from the server's hot and storage request URLs, the prefs and the
     * default domain, then shows ExitDialog. The progress view made visible here is hidden again
     * when "CLOSE_WAIT" arrives through sendBroadcast.
     */
    private void loadHomeData() {
        SettingsStore storage = SettingsStore.getInstance();
        ExitConfig builder = ExitConfig.create();
        builder.setContext(this);
        builder.setHotUrl(ServerConfig.getInstance().hotRequest().getUrl());
        builder.setStorageUrl(ServerConfig.getInstance().storageRequest("%s").getUrl());
        builder.setPrefs(storage.getPrefs());
        builder.setDomain(ServerConfig.getInstance().getDefaultDomain());

        findViewById(R.id.progress_loading_home).setVisibility(View.VISIBLE);
        ExitDialog.with(builder).show();
    }

    private void scheduleBubbleUpdate() {
        // With a count of 0 at start, the bubble is refreshed every second for 5 seconds so a
        // count that arrives late still shows. Otherwise it is refreshed once.
        if (AppLogger.notifyCount == 0) {
            new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateBubbleVisibility();
                }

                @Override
                public void onFinish() {
                    updateBubbleVisibility();
                }
            }.start();
        } else {
            updateBubbleVisibility();
        }
    }

    private void updateBubbleVisibility() {
        try {
            // A positive count shows the bubble with the count as text; zero or less hides it with
            // GONE so it takes no space.
            if (AppLogger.notifyCount > 0) {
                findViewById(R.id.bubble_notify).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.bubble_notify)).setText(String.valueOf(AppLogger.notifyCount));
            } else {
                findViewById(R.id.bubble_notify).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onPendingTabSelect() {
        super.onPendingTabSelect();
        try {
            // Clearing the flag before switching keeps a later call from opening the profile tab
            // again.
            if (openProfileOnResume) {
                openProfileOnResume = false;
                onFooterSelected(R.id.footer_profile);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The layout must be set first because every findViewById below depends on it.
        setContentView(R.layout.activity_main);

        persistOpenDate();

        RingtonePlayer.getInstance();

        String searchKey = getIntent().getStringExtra("onSearchKey");
        // A launch carrying a non-empty search key opens SearchActivity with a custom animation
        // and counts an open from a notification. Setup of this screen still continues underneath.
        if (searchKey != null && !searchKey.isEmpty()) {
            Intent intentSearch = new Intent(MainActivity.this, SearchActivity.class);
            intentSearch.putExtra("keySearch", searchKey);

            Bundle bundle = ActivityOptions.makeCustomAnimation(MainActivity.this,
                    R.anim.show_search, R.anim.hide_search)
                    .toBundle();

            startActivity(intentSearch, bundle);

            Analytics.getInstance().logCount("OpenFromNotify", 1);
            AnalyticsTracker.getInstance().logOpenFromNotify();
        }

        networkAvailable = NetworkUtils.checkNetwork(MainActivity.this, true);
        try {
            RequestConfiguration requestConfiguration = new RequestConfiguration
                    .Builder()
                    .setTestDeviceIds(Arrays.asList(
                            "C327AB53651C583C3FAC926BC7E4D517"))
                    .build();

            MobileAds.setRequestConfiguration(requestConfiguration);
            MobileAds.initialize(this, initializationStatus -> {

            });

            AdHelper.getInterstitialManager(MainActivity.this);

            SettingsStore.getInstance().put("showAppOpenAds", Boolean.FALSE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // currentFooterId is set to home so onSearchClick and onBackPressed treat the home tab as
        // current.
        openFragment(HomeFragment.class, "key_to_home_fragment");
        highlightFooter(R.id.footer_home);
        currentFooterId = R.id.footer_home;

        // Back-icon and menu clicks all go to onClick. The search icon uses its own handler.
        findViewById(R.id.layout_top_icon_back).setOnClickListener(this);
        findViewById(R.id.menu_request).setOnClickListener(this);
        findViewById(R.id.menu_reset).setOnClickListener(this);
        findViewById(R.id.menu_request_list_ring).setOnClickListener(this);
        findViewById(R.id.menu_policy).setOnClickListener(this);
        findViewById(R.id.menu_faq).setOnClickListener(this);
        findViewById(R.id.menu_share).setOnClickListener(this);
        findViewById(R.id.layout_topbar_icon_search).setOnClickListener(this::onSearchClick);

        // Fires once after 2 minutes. Below API 23 it starts NotifyService unless it is already
        // running; on newer versions it enables NotifyHandler and schedules its notifications.
        new CountDownTimer(120000, 60000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // not impl
            }

            @Override
            public void onFinish() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (!AppLogger.isServiceRunning(MainActivity.this, NotifyService.class)) {
                        startService(new Intent(MainActivity.this, NotifyService.class));
                    }
                } else {
                    NotifyHandler.setEnabled(true);
                    NotifyHandler.scheduleNotify(getApplicationContext());
                }
            }
        }.start();

        // Both receivers registered here are unregistered in onDestroy.
        showDownloadedReceiver = new ShowDownloadedReceiver();
        registerReceiver(showDownloadedReceiver, new IntentFilter("ShowDownloaded"));

        updateBubbleReceiver = new UpdateBubbleReceiver();
        registerReceiver(updateBubbleReceiver, new IntentFilter("common_action_key"));

        scheduleBubbleUpdate();

        MainApplication.getInstance().scheduleUsageTimer(true);
    }

    public void clickOpenMenu(View view) {
        // The drawer opens only when drawerLayout is set, but the page change and menu log happen
        // either way.
        MainApplication.getInstance().setCurrentPage(AppLogger.PageType.LEFT_MENU);
        AppLogger.logMenuOpen();
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);

        }
    }

    public void showUpdateDialog(final boolean isRequired) {
        try {
            // Same fallback as the version check: a non-empty remote package name is cached, and
            // an empty one reads the cache.
            String pkgName = FirebaseRemoteConfig.getInstance().getString("update_pkg_name_key");
            if (!TextUtils.isEmpty(pkgName)) {
                SettingsStore.getInstance().putValue("update_pkg_name_key", pkgName);
            } else {
                pkgName = SettingsStore.getInstance().getString("update_pkg_name_key");
            }

            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.warning_dialog_layout);
            dialog.getWindow().setBackgroundDrawable(null);

            TextView txtFMessage = dialog.findViewById(R.id.first_message);
            String appName = getString(R.string.app_name);
            // A required update makes the dialog non-cancelable and hides the "no" button. The
            // "yes" button then never dismisses it, so the dialog stays up.
            if (isRequired) {
                dialog.setCancelable(false);
                txtFMessage.setText(R.string.title_dialog_app_die);
                dialog.findViewById(R.id.btn_no).setVisibility(View.GONE);
            } else {
                dialog.setCancelable(true);
                txtFMessage.setText(getString(R.string.title_dialog_update_app, appName));
            }

            DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
            // The width is 70% of the screen, truncated: 1080 px gives 756.
            int width = (int) (metrics.widthPixels * 0.7);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (dialog.findViewById(R.id.btn_yes) != null) {
                final String finalPkgName = pkgName;

                dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty package name makes the link open this app's own package
                        // instead.
                        if (TextUtils.isEmpty(finalPkgName)) {
                            ExitDialog.openLink(dialog.getContext(), MainActivity.this.getPackageName());
                        } else {
                            ExitDialog.openLink(dialog.getContext(), finalPkgName);
                        }

                        if (!isRequired) {
                            dialog.dismiss();
                        }
                    }
                });
            }

            if (dialog.findViewById(R.id.btn_no) != null) {
                dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            dialog.show();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Order: an open drawer is closed; on another tab, the collection tab with search active
        // reloads the collection fragment and any other tab returns home; on the home tab, only
        // the first press while showRater is true shows the exit dialog. This method never calls
        // super, so it never finishes the activity itself.
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (currentFooterId != R.id.footer_home) {
                if (currentFooterId == R.id.footer_collection && CollectionFragment.searchActive) {
                    openFragment(CollectionFragment.class, "key_to_collection_fragment");
                } else {
                    onFooterSelected(R.id.footer_home);
                }
            } else {
                if (showRater) {
                    showRater = false;
                    loadHomeData();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // While the drawer is open, every click counts as a top-menu choice. The back icon reopens
        // the collection fragment, and any other view id is treated as a footer tab.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            onTopMenuSelected(id);
        } else if (id == R.id.layout_top_icon_back) {
            openFragment(CollectionFragment.class, "key_to_collection_fragment");
        } else {
            onFooterSelected(view.getId());
        }
    }

    @Override
    public void onDestroy() {
        // Reset first so the next activity instance can show the exit dialog again.
        showRater = true;
        getMainApp().setAdsEnabled(false);

        // All cleanup shares one try, so an exception skips the remaining steps, but
        // super.onDestroy still runs after the catch.
        try {
            SettingsStore.getInstance().put("FirstOpen", Boolean.FALSE);

            HttpLoader.clearCache();
            AppLogger.releaseResources();
            RingtonePlayer.getInstance().release();
            AdHelper.releaseAll();
            // A configured URL or package name is opened when the app closes
            String openWeb = SettingsStore.getInstance().getString("supportOpenWeb");
            // Only a stored value that, once trimmed, starts with "http" or "com." is opened.
            if (openWeb != null && (openWeb.trim().startsWith("http") || openWeb.trim().startsWith("com."))) {
                ExitDialog.openLink(MainActivity.this, openWeb);
            }
            if (showDownloadedReceiver != null) {
                unregisterReceiver(showDownloadedReceiver);
            }
            if (updateBubbleReceiver != null) {
                unregisterReceiver(updateBubbleReceiver);
            }
            ContentRepository.publishMoreApps();
            OriginStorageManager.getInstance().stop();

            AnalyticsTracker.getInstance().release();
            getMainApp().setForceRefresh(false);
            AppLogger.appRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground.
        RingtonePlayer.getInstance().pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        SettingsStore.getInstance().put("showAppOpenAds", Boolean.FALSE);

        switch (requestCode) {
            // Only request code 111 is handled. Example: an empty result array or a granted first
            // result, a pending request and write permission resets the three stored default
            // ringtones. A granted result with nothing pending returns silently. A denial, or no
            // write permission, shows the denial toast.
            case 111:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!isPermissionPending) {
                            return;
                        }
                        isPermissionPending = false;
                        if (Settings.System.canWrite(this)) {
                            resetDefaultRingtones("defaultRingtoneURI",
                                    "defaultNotificationURI",
                                    "defaultAlarmURI");
                            return;
                        }
                    }
                    showToastOnUi(R.string.permission_denied, Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isConnected = networkAvailable;
        // While offline, connectivity is checked again. Regained connectivity, or a toast count
        // below 1, sets the count to 1 and broadcasts "UpdateListView"; staying offline after that
        // switches to the profile tab.
        if (!isConnected) {
            isConnected = NetworkUtils.checkNetwork(getApplicationContext(), false);
            networkAvailable = isConnected;

            if (isConnected || NetworkUtils.toastCount < 1) {
                NetworkUtils.toastCount = 1;
                Intent intent = new Intent("UpdateListView");
                getApplicationContext().sendBroadcast(intent);
            } else {
                onFooterSelected(R.id.footer_profile);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The pending flag is cleared before the checks, so returning from settings tries the
            // ringtone reset only once. It needs both write access and storage permissions.
            if (isPermissionPending) {
                isPermissionPending = false;
                if (Settings.System.canWrite(this) && hasStoragePermissions(getApplicationContext())) {
                    resetDefaultRingtones("defaultRingtoneURI",
                            "defaultNotificationURI",
                            "defaultAlarmURI");
                }
            }
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // Only "CLOSE_WAIT" sent through this activity is caught here and never reaches the
        // system; every other intent is passed to super. A missing "showRater" extra counts as
        // false, which hides the banner.
        if ("CLOSE_WAIT".equals(intent.getAction())) {
            findViewById(R.id.progress_loading_home).setVisibility(View.GONE);
            showRater = intent.getBooleanExtra("showRater", false);
            if (!showRater) {
                hideBanner();
            } else {
                resumeBanner();
            }

            setShowRater(showRater);
        } else {
            super.sendBroadcast(intent);
        }
    }

    /**
     * Static, so code without an activity reference can set the flag that gates the exit dialog.
     */
    public static void setShowRater(boolean value) {
        MainActivity.showRater = value;
    }

}

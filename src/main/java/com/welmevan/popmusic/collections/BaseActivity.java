/*
 * Supplies the behaviour shared by the app's screens. Subclasses build their layout in
 * initContent, and the base then wires whichever footer tabs and drawer that layout has. Footer
 * taps and drawer items swap fragments into the main container and keep the matching footer
 * highlighted through currentFooterId. A static count of started screens, shared by every
 * activity, flags the app-open ad only when the last screen stops, and onResume shows the ad when
 * it is flagged. The permission helpers turn off the ad on return before sending the user to a
 * system screen, so that trip does not trigger an ad.
 */
package com.welmevan.popmusic.collections;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.welmevan.popmusic.collections.ads.AdHelper;
import com.welmevan.popmusic.collections.ads.AppOpenAdManager;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.dialogs.DialogConfirmResetRingtone;
import com.welmevan.popmusic.collections.dialogs.DialogContactPermissionConfirm;
import com.welmevan.popmusic.collections.fragments.CollectionFragment;
import com.welmevan.popmusic.collections.fragments.HomeFragment;
import com.welmevan.popmusic.collections.fragments.MoreAppsFragment;
import com.welmevan.popmusic.collections.fragments.UserFragment;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.ui.rate.RateDialog;

/**
 * Base of every screen: onCreate runs initContent, then binds the drawer and the footer tabs when
 * the layout has them. The main screen's fragments go into R.id.container_main.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * A single entry. hasStoragePermissions checks index 0, and requestPermissionsByCode passes
     * the whole array for storage codes.
     */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Both must be granted for checkContactPermission to return true, and both are requested
     * together for code 102.
     */
    private static final String[] CONTACT_PERMISSIONS = {Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};
    /**
     * These footer tab ids are bound in onCreate and highlighted by highlightFooter, and any id
     * absent from the layout is skipped.
     */
    private static final int[] FOOTERS = {R.id.footer_home, R.id.footer_collection, R.id.footer_profile, R.id.footer_more};

    /**
     * This is static, so every BaseActivity shares it: onStart adds one and onStop removes one, so
     * it reaches 0 only when no screen of the app is started. Opening a second screen runs its
     * onStart before the first one's onStop, so the count goes 1, 2, 1 and no ad is flagged.
     */
    private static int startedScreens;
    public static boolean hasSearched;
    /**
     * Read by getInviteState; when it is true the invite is reported as BLOCKED.
     */
    public static boolean isFeedbackCancelled;

    protected DrawerLayout drawerLayout;
    protected ProgressBar progressBar;
    /**
     * Holds the footer id last opened by onFooterSelected or by the request-list drawer item, and
     * stays 0 until one of them runs.
     */
    protected int currentFooterId;
    /**
     * Set when the reset was approved but write-settings access first had to be granted; in that
     * case the reset itself is not run.
     */
    protected boolean isPermissionPending;
    /**
     * Both receivers are created only when the layout has a drawer, and onDestroy uses a non-null
     * resetReceiver to know that both were registered.
     */
    private BroadcastReceiver resetReceiver;
    private BroadcastReceiver inviteReceiver;

    /** Whether the rating invite may be shown after a ringtone is set. */
    public enum InviteState {
        OPEN, BLOCKED;

        public boolean isBlocked() {
            return this == BLOCKED;
        }
    }

    /**
     * Called from onCreate before any view lookup, so it must set the content view, because the
     * drawer and footers are found only after it returns.
     */
    protected abstract void initContent(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which find nothing until the content view
        // exists.
        initContent(savedInstanceState);
        drawerLayout = findViewById(R.id.drawer_layout);
        for (int id : FOOTERS) {
            View footer = findViewById(id);
            if (footer != null) {
                footer.setOnClickListener(this);
            }
        }
        // Only screens with a drawer listen for the reset confirmation and the invite requests, so
        // a screen without one neither registers nor unregisters them.
        if (drawerLayout != null) {
            resetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra counts as not approved.
                    if (intent.getBooleanExtra("isApproved", false)) {
                        onResetApproved();
                    }
                }
            };
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within the app.
            ContextCompat.registerReceiver(this, resetReceiver, new IntentFilter("confirmResetRingtone"), ContextCompat.RECEIVER_NOT_EXPORTED);
            inviteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The feedback type extra is handed to the dialog as it arrives, and it may be
                    // null.
                    new RateDialog(BaseActivity.this, intent.getStringExtra("TypeFeedbackKey")).show();
                }
            };
            ContextCompat.registerReceiver(this, inviteReceiver, new IntentFilter("ShowDialogInviteReceiver"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onDestroy() {
        // The two receivers are registered together, so checking one is enough; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (resetReceiver != null) {
            unregisterReceiver(resetReceiver);
            unregisterReceiver(inviteReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedScreens++;
    }

    /** The app leaves the foreground, not for a trip of its own (permissions, store, more apps): the app-open ad is due on return. */
    @Override
    protected void onStop() {
        super.onStop();
        // The pre-decrement makes the check see the count after this screen stopped. With one
        // screen started, 1 becomes 0, and the flag is written if returning should show an ad.
        if (--startedScreens == 0 && getMainApp().isAppOpenAdOnReturn()) {
            SettingsStore.getInstance().put("showAppOpenAds", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SettingsStore store = SettingsStore.getInstance();
        // When app-open ads are not supported nothing is shown, but the flag below is still
        // cleared.
        if (store.isAppOpenAdsSupported()) {
            // The first screen creates the manager, which loads the ad.
            AppOpenAdManager.getInstance();
            // A premium user never sees the ad, even when it is due.
            if (store.getBooleanOrDefault("showAppOpenAds", false) && !getMainApp().isPremium()) {
                AdHelper.showAppOpenAd();
            }
        }
        // Cleared on every resume, so the flag set by the last onStop causes at most one show.
        store.put("showAppOpenAds", false);
        // Turns the ad back on for the next time the app leaves, after a permission or settings
        // trip turned it off.
        getMainApp().setAppOpenAdOnReturn(true);
        // Runs last in onResume, after the ad logic.
        onPendingTabSelect();
    }

    /**
     * Empty by default; subclasses override it.
     */
    protected void onPendingTabSelect() {
    }

    @Override
    public void onClick(View view) {
        // Every click routed here is treated as a footer id, and ids that are not footers pass
        // through onFooterSelected with no effect.
        onFooterSelected(view.getId());
    }

    public MainApplication getMainApp() {
        return (MainApplication) getApplication();
    }

    /** Puts a new fragment of the class into the main container. */
    protected void openFragment(Class<? extends Fragment> fragmentClass, String tag) {
        // newInstance needs a public no-argument constructor; any failure is logged and the
        // container is left unchanged.
        try {
            showFragment(fragmentClass.newInstance(), tag);
        } catch (Exception e) {
            AppLogger.logException(e, "openFragment");
        }
    }

    private void showFragment(Fragment fragment, String tag) {
        // Every fragment switch resets the title to the app name, which also updates txt_title
        // through the setTitle override.
        setTitle(R.string.app_name);
        // commitAllowingStateLoss lets the switch run even after the state was saved, but the
        // transaction is then not kept if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_main, fragment, tag).commitAllowingStateLoss();
    }

    protected void highlightFooter(int footerId) {
        for (int id : FOOTERS) {
            View footer = findViewById(id);
            if (footer != null) {
                // Only the present footer matching footerId ends up selected, and an id not in
                // FOOTERS clears them all.
                footer.setSelected(id == footerId);
            }
        }
    }

    protected void onFooterSelected(int viewId) {
        if (viewId == R.id.footer_home) {
            openFragment(HomeFragment.class, "key_to_home_fragment");
        } else if (viewId == R.id.footer_collection) {
            openFragment(CollectionFragment.class, "key_to_collection_fragment");
        } else if (viewId == R.id.footer_profile) {
            openFragment(UserFragment.class, "key_to_user_fragment");
        } else if (viewId == R.id.footer_more) {
            openFragment(MoreAppsFragment.class, "key_to_more_apps_fragment");
        } else {
            // An unknown id returns before currentFooterId and the highlight are touched.
            return;
        }
        currentFooterId = viewId;
        highlightFooter(viewId);
    }

    /** The drawer's items; the drawer closes first. */
    protected void onTopMenuSelected(int viewId) {
        if (drawerLayout != null) {
            // The drawer closes whatever item was chosen, including ids this method ignores.
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (viewId == R.id.menu_request) {
            startActivity(new Intent(this, RequestRingtoneActivity.class));
        } else if (viewId == R.id.menu_reset) {
            startActivity(new Intent(this, DialogConfirmResetRingtone.class));
        } else if (viewId == R.id.menu_request_list_ring) {
            // Opens the collection list with the request list's id as its argument and highlights
            // the collection tab as if it had been tapped, without going through openFragment.
            CollectionFragment requestList = new CollectionFragment();
            Bundle args = new Bundle();
            args.putString("collection_id_key", "requestList");
            requestList.setArguments(args);
            showFragment(requestList, "key_to_collection_fragment");
            currentFooterId = R.id.footer_collection;
            highlightFooter(currentFooterId);
        } else if (viewId == R.id.menu_policy || viewId == R.id.menu_faq) {
            // One screen serves both items, and the extra tells it which one was chosen.
            startActivity(new Intent(this, PolicyActivity.class).putExtra("key_policy", viewId == R.id.menu_policy ? "key_policy" : "key_faq"));
        } else if (viewId == R.id.menu_share) {
            // The text comes from a string resource with this package's store page inserted, and
            // the chooser title also comes from resources.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, "https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(Intent.createChooser(share, getString(R.string.menu_share)));
        }
    }

    /** The reset needs write-settings access, asked for in the system screen when missing. */
    private void onResetApproved() {
        // checkWriteSettingsPermission returns true when access is missing and it has already
        // opened the system screen; then only isPermissionPending is set and no sound is changed.
        if (checkWriteSettingsPermission()) {
            isPermissionPending = true;
        } else {
            // These three keys name the stored default sounds, which resetDefaultRingtones reads
            // back.
            resetDefaultRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
        }
    }

    /** Restores the device's default sounds stored under these keys on the first start. */
    protected void resetDefaultRingtones(String ringtoneKey, String notificationKey, String alarmKey) {
        // keys and types are parallel arrays: index 0 is the ringtone, 1 the notification and 2
        // the alarm.
        String[] keys = {ringtoneKey, notificationKey, alarmKey};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < keys.length; i++) {
            String uri = SettingsStore.getInstance().getString(keys[i]);
            // A key with no stored value, or a blank one, is skipped, so that sound type keeps its
            // current setting.
            if (!AppLogger.isEmpty(uri)) {
                RingtoneManager.setActualDefaultRingtoneUri(this, types[i], Uri.parse(uri));
            }
        }
    }

    public static boolean hasStoragePermissions(Context context) {
        // From Android Q the check always passes, matching getMediaUri, which writes through the
        // media store instead of the public folders.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the permissions of the code (111 storage, 102 contacts) are held; otherwise asks for them. */
    protected boolean requestPermissionsByCode(int code) {
        // Any code other than 102, not only 111, is treated as storage.
        // checkContactPermission(false) neither opens settings nor shows the explanation.
        boolean granted = code == 102 ? checkContactPermission(false) : hasStoragePermissions(this);
        if (!granted) {
            // Keeps the permission trip from counting as leaving the app when onStop runs.
            getMainApp().setAppOpenAdOnReturn(false);
            // The same code is used as the request code, so the result callback can tell which
            // group was asked for.
            ActivityCompat.requestPermissions(this, code == 102 ? CONTACT_PERMISSIONS : STORAGE_PERMISSIONS, code);
        }
        return granted;
    }

    protected void requestStoragePermission() {
        requestPermissionsByCode(111);
    }

    /**
     * True when the contact permissions are held; otherwise, when asked to, explains them first.
     * Asked to, it first sends the user to grant write-settings access, which the contact path needs.
     */
    protected boolean checkContactPermission(boolean showDialog) {
        // When showDialog is set, missing write-settings access comes first: the user is sent to
        // that screen and the contact check is not reached.
        if (showDialog && checkWriteSettingsPermission()) {
            return false;
        }
        for (String permission : CONTACT_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (showDialog) {
                    // Started at most once per call, on the first missing permission, because the
                    // return follows right after.
                    startActivity(new Intent(this, DialogContactPermissionConfirm.class));
                }
                return false;
            }
        }
        return true;
    }

    /** True when write-settings access is missing and the user has been sent to grant it. */
    protected boolean checkWriteSettingsPermission() {
        // Before Android M the permission is granted at install, so nothing is missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            return false;
        }
        // Turned off before leaving, so the trip to the system screen does not flag the app-open
        // ad.
        getMainApp().setAppOpenAdOnReturn(false);
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q the screen is started for a result with code 222, and before Q it is a plain
            // start. Either way the caller learns only that it was opened.
            startActivityForResult(intent, 222);
        } else {
            startActivity(intent);
        }
        return true;
    }

    protected InviteState getInviteState() {
        // Computed from the static flag on each call.
        return isFeedbackCancelled ? InviteState.BLOCKED : InviteState.OPEN;
    }

    protected void showProgressBar() {
        // progressBar is set by subclasses, and while it is null both methods do nothing.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void setKeepScreenOn() {
        // Depends on the stored setting at the moment of the call.
        if (SettingsStore.getInstance().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected void setAnimScale(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_repeat));
    }

    protected void setAnimAlarmRotate(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate_repeat));
    }

    public void setTitleRes(int stringRes) {
        setTitle(stringRes);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the custom title view in step with the activity title; layouts without txt_title
        // only get the window title.
        super.setTitle(title);
        TextView titleView = findViewById(R.id.txt_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setSubtitle(String subtitle) {
        TextView subtitleView = findViewById(R.id.txt_subtitle);
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    /** The top bar shows search on a list and the back icon inside a collection. */
    public void setSearchVisible(boolean visible) {
        View search = findViewById(R.id.layout_topbar_icon_search);
        View back = findViewById(R.id.layout_top_icon_back);
        // Needs both views, so a layout with only one of them is left unchanged. When both exist
        // they always show opposite states.
        if (search != null && back != null) {
            search.setVisibility(visible ? View.VISIBLE : View.GONE);
            back.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The index is not used here; only listShown decides the top bar.
     */
    public void selectTab(int index, boolean listShown) {
        setSearchVisible(listShown);
    }

    /**
     * Empty hooks for screens that have a banner.
     */
    public void hideBanner() {
    }

    public void resumeBanner() {
    }

    public void onPlaybackStopped() {
        // Stopping hides the progress bar and a reset shows it; both do nothing without a
        // progressBar.
        hideProgressBar();
    }

    public void onPlaybackReset() {
        showProgressBar();
    }
}

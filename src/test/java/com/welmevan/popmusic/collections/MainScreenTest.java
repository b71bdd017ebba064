/*
 * Checks MainActivity's navigation and settings-driven behaviour under Robolectric: footer tabs
 * and drawer items, the policy page, the cached and saved lists on home and profile, the reset
 * dialog, update prompts, the link opened on close, the offline prompt and the crash handler. Most
 * tests first seed SettingsStore or AppLogger, then open the screen and idle the main looper. Its
 * static helpers are also used by the other test classes. Fragment lookups idle the looper first,
 * and each read of started intents consumes one.
 */
package com.welmevan.popmusic.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.NetworkUtils;
import com.welmevan.popmusic.collections.dialogs.DialogConfirmResetRingtone;
import com.welmevan.popmusic.collections.dialogs.DialogRequireInternet;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.fragments.CollectionFragment;
import com.welmevan.popmusic.collections.fragments.HomeFragment;
import com.welmevan.popmusic.collections.fragments.MoreAppsFragment;
import com.welmevan.popmusic.collections.fragments.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Builds MainActivity with no intent through setup, then runs the main looper once so work
     * posted during creation is done before the caller looks at the screen.
     */
    static MainActivity openMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        // Idling first lets a fragment transaction queued by a tap commit before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    static Intent started(MainActivity activity) {
        // Each call takes one intent off the activity's started list, so two calls return two
        // different starts, or null once the list is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The menu icon starts the drawer's slide; Robolectric draws no frames, so the slide is ended at once. */
    static void openDrawer(MainActivity activity, DrawerLayout drawer) {
        // The menu call must set the current page to LEFT_MENU; the drawer is then opened without
        // animation.
        activity.clickOpenMenu(null);
        assertEquals(AppLogger.PageType.LEFT_MENU, MainApplication.getInstance().getCurrentPage());
        drawer.openDrawer(Gravity.START, false);
    }

    @Test
    public void footerTabsAndDrawerItemsOpenWhatTheyName() {
        MainActivity activity = openMain();
        assertTrue(shown(activity) instanceof HomeFragment);
        activity.findViewById(R.id.footer_collection).performClick();
        assertTrue(shown(activity) instanceof CollectionFragment);
        activity.findViewById(R.id.footer_profile).performClick();
        assertTrue(shown(activity) instanceof UserFragment);
        activity.findViewById(R.id.footer_more).performClick();
        assertTrue(shown(activity) instanceof MoreAppsFragment);
        activity.findViewById(R.id.footer_home).performClick();
        assertTrue(shown(activity) instanceof HomeFragment);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Items and opened are paired by index, and null marks the share item, which must start a
        // chooser instead of a named component.
        int[] items = {R.id.menu_policy, R.id.menu_faq, R.id.menu_request, R.id.menu_reset, R.id.menu_share};
        String[] opened = {PolicyActivity.class.getName(), PolicyActivity.class.getName(), RequestRingtoneActivity.class.getName(),
                DialogConfirmResetRingtone.class.getName(), null};
        for (int i = 0; i < items.length; i++) {
            // The drawer is opened again before each item is tapped.
            openDrawer(activity, drawer);
            activity.findViewById(items[i]).performClick();
            Intent intent = started(activity);
            if (opened[i] != null) {
                assertEquals(opened[i], intent.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
            }
        }
        openDrawer(activity, drawer);
        activity.findViewById(R.id.menu_request_list_ring).performClick();
        Fragment requestList = shown(activity);
        // The request list opens as a fragment whose arguments carry requestList under
        // collection_id_key.
        assertEquals("requestList", requestList.getArguments().getString("collection_id_key"));
    }

    @Test
    public void policyAndFaqShowTheirPages() {
        // A key_policy extra of key_faq opens the FAQ text, and more than 20 characters is taken
        // as a filled page.
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class,
                new Intent().putExtra("key_policy", "key_faq")).setup().get();
        assertTrue(((android.widget.TextView) policy.findViewById(R.id.text_info)).getText().length() > 20);
    }

    @Test
    public void homeShowsTheDefaultOnlineCacheBeforeTheBundledList() throws Exception {
        // The static cache is cleared and the stored set is written with a ringtone at index 1000
        // before the screen opens; that ringtone must be the first row.
        AppLogger.defaultRingtoneCache = null;
        SettingsStore.ofDefault(null).putStringSet2("DEFAULT_ONLINE_CACHE_DATA",
                java.util.Collections.singleton(Ringtone.newRingtone("111", "Classic Phone", "ot/classic_phone.mp3").setIndex(1000).toString()));
        MainActivity activity = openMain();
        RecyclerView list = activity.findViewById(R.id.list_ringtone);
        LauncherStartTest.waitFor(() -> list.getChildCount() > 0);
        assertEquals("Classic Phone", LauncherStartTest.rowNames(list).get(0));
    }

    @Test
    public void profileTabListsDownloadsAndFavourites() throws Exception {
        // One downloaded ringtone, marked not online, and one favourite are saved. The profile
        // list must show only the download, then only the favourite after favorite_user is tapped.
        SettingsStore.getInstance().putStringSet2("cached_data_down",
                java.util.Collections.singleton(Ringtone.newRingtone("101", "Morning Bells", "ot/morning_bells.mp3").online(false).setIndex(1).toString()));
        AppLogger.saveFavorites(null, new java.util.ArrayList<>(java.util.List.of(Ringtone.newRingtone("102", "Soft Piano", "ot/soft_piano.mp3"))));
        MainActivity activity = openMain();
        activity.findViewById(R.id.footer_profile).performClick();
        shown(activity);
        RecyclerView list = activity.findViewById(R.id.list_data_user);
        LauncherStartTest.waitFor(() -> list.getChildCount() > 0);
        assertEquals(java.util.List.of("Morning Bells"), LauncherStartTest.rowNames(list));
        activity.findViewById(R.id.favorite_user).performClick();
        LauncherStartTest.waitFor(() -> LauncherStartTest.rowNames(list).contains("Soft Piano"));
        assertEquals(java.util.List.of("Soft Piano"), LauncherStartTest.rowNames(list));
    }

    @Test
    public void resetFromTheDrawerRestoresTheFirstStartSounds() {
        MainActivity activity = openMain();
        // The system default is set to a different URI and the stored first-start URI to internal
        // media 1; after the reset the system default must equal the stored value.
        Uri other = Uri.parse("content://media/external/audio/media/7");
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, other);
        SettingsStore.getInstance().putValue("defaultRingtoneURI", "content://media/internal/audio/media/1");

        openDrawer(activity, activity.findViewById(R.id.drawer_layout));
        activity.findViewById(R.id.menu_reset).performClick();
        Intent confirm = started(activity);
        // The confirm dialog is an activity, so it is built from the intent MainActivity started.
        DialogConfirmResetRingtone dialog = Robolectric.buildActivity(DialogConfirmResetRingtone.class, confirm).setup().get();
        // The user grants write-settings access to the app.
        shadowOf(MainApplication.getInstance()).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        assertTrue(android.provider.Settings.System.canWrite(activity));
        dialog.findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("content://media/internal/audio/media/1",
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE).toString());
    }

    @Test
    public void updateDialogShowsAsTheServerVersionSays() {
        // With 30_required the dialog shows no No button. With 25_optional a new dialog shows, and
        // No dismisses it. Six simulated seconds are idled each time before the latest dialog is
        // read.
        SettingsStore.getInstance().putValue("latest_version_app", "30_required");
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog required = ShadowDialog.getLatestDialog();
        assertTrue(required.isShowing());
        assertEquals(View.GONE, required.findViewById(R.id.btn_no).getVisibility());

        SettingsStore.getInstance().putValue("latest_version_app", "25_optional");
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog optional = ShadowDialog.getLatestDialog();
        assertTrue(optional != required && optional.isShowing());
        optional.findViewById(R.id.btn_no).performClick();
        assertFalse(optional.isShowing());
    }

    @Test
    public void closingOpensTheServerSetLink() {
        SettingsStore.getInstance().putValue("supportOpenWeb", "https://example.org/welcome");
        // Taking the activity through pause, stop and destroy must start a view intent whose data
        // is the supportOpenWeb value.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().destroy();
        Intent link = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/welcome", link.getDataString());
    }

    @Test
    public void offlineStartAsksToConnect() {
        ConnectivityManager connectivity = MainApplication.getInstance().getSystemService(ConnectivityManager.class);
        // With no active network, opening the screen must start DialogRequireInternet from the
        // application context.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The static toast counter is set to zero before the screen opens.
        NetworkUtils.toastCount = 0;
        openMain();
        Intent ask = shadowOf(MainApplication.getInstance()).getNextStartedActivity();
        assertEquals(DialogRequireInternet.class.getName(), ask.getComponent().getClassName());
    }

    @Test
    public void anUncaughtCrashRestartsTheMainScreen() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashRestarter);
        // The security manager allows every permission but turns System.exit into a
        // SecurityException, so the handler's exit returns control here instead of ending the JVM,
        // with status 2 expected. It is removed in finally so later tests run without it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        } catch (SecurityException exited) {
            assertEquals("exit 2", exited.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The handler must also start MainActivity with the restart extra set to the string true
        // and schedule an alarm.
        Intent restart = shadowOf(MainApplication.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("true", restart.getStringExtra("restart"));
        AlarmManager alarms = MainApplication.getInstance().getSystemService(AlarmManager.class);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}

/*
 * Robolectric tests that drive DetailActivity against the HTTP server run by the base class and a
 * ContentProvider registered under the media authority. Many of the screen's dialogs are
 * activities, so tests tap a view, advance the main looper, build the next started activity with
 * follow and tap inside it. Outcomes are read from toasts, SettingsStore values, files,
 * content-resolver updates and started intents. pointAtServer resets static logger and ad state
 * before each test, and clearSettings undoes the per-test cache and no-fill settings afterwards.
 */
package com.welmevan.popmusic.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.welmevan.popmusic.collections.ads.AdHelper;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.dialogs.DialogSettingRingtoneSuccess;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.setting.SettingType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;


/**
 * The detail screen and what it does to a ringtone, from a list row: the pager, downloads and their
 * ads, setting it for the phone or a contact, the question gate, delete, favourites, the cut-app invite.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest extends ServerStandInTest {
    /**
     * The intent extra that Android's permission request uses for the names asked for.
     * answerPermissions reads it back and returns it with the results extra.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** The device's media store, which Robolectric lacks: each inserted row keeps its bytes in a file. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Static so downloaded() can take the next id the same way insert does, keeping its file
         * names apart from those of inserted rows.
         */
        static int rows;

        /**
         * The file is named from the last path segment, the row id. For example,
         * ".../audio/media/5" maps to "media5" in the cache directory.
         */
        static File file(Uri uri) {
            return new File(MainApplication.getInstance().getCacheDir(), "media" + uri.getLastPathSegment());
        }

        /**
         * The values are ignored and no file is created here. The file appears only when the app
         * opens the returned uri for writing through openFile.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ++rows);
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The mode string is parsed as Android does, so a read of a row that was never written
            // fails with FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Returns 1 only when a file existed and was removed.
         */
        public int delete(Uri uri, String selection, String[] args) {
            return file(uri).delete() ? 1 : 0;
        }

        /**
         * The remaining operations do nothing: query returns no cursor and update changes no rows.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        public String getType(Uri uri) { return null; }
    }

    /** Points the app at the server stand-in through its config, as the config task does at start. */
    @Before
    public void pointAtServer() throws Exception {
        loadConfig();
        shadowOf(Looper.getMainLooper()).idle();
        // Registering under the "media" authority makes the app's MediaStore inserts, opens and
        // deletes reach MediaStandIn.
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
        // Logger caches, ad managers and the rewarded retry count are static, so results from an
        // earlier test would otherwise carry over.
        AppLogger.releaseResources();
        AdHelper.releaseAll();
        AdHelper.rewardedRetryCount = 0;
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void clearSettings() {
        // Cleared so the next test reads the default ringtone afresh.
        AppLogger.defaultRingtoneCache = null;
        MobileAds.setNoFill(false);
    }

    static Ringtone ringtone(String id, String name) {
        // The URL comes from the name, for example "Morning Bells" gives "ot/morning_bells.mp3".
        // Only spaces are replaced, so the case is lowered and other characters stay.
        return Ringtone.newRingtone(id, name, "ot/" + name.toLowerCase().replace(' ', '_') + ".mp3");
    }

    /** Opens the detail screen on a list as RingtoneListFragment does. */
    static ActivityController<DetailActivity> open(int position, Ringtone... list) {
        // The whole list goes through a static field while the intent carries only the tapped
        // ringtone as JSON and its index. setup() takes the screen to resumed.
        DetailActivity.ringtoneList = new ArrayList<>(Arrays.asList(list));
        Intent intent = new Intent(MainApplication.getInstance(), DetailActivity.class)
                .putExtra("KeyRingtone", new Gson().toJson(list[position])).putExtra("KeyPositionRingtone", position);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    /**
     * Advances looper time in 100 ms steps and sleeps 10 ms of real time per step so server and
     * download threads can progress. For example, idle(600) is six steps and about 60 ms of real
     * waiting, and any value under 100 does nothing.
     */
    static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void tap(Activity activity, int id) throws InterruptedException {
        // Clicks run synchronously; the 600 ms of looper time lets posted work and delayed
        // handlers that follow the click run.
        activity.findViewById(id).performClick();
        idle(600);
    }

    /** Builds the next activity the screen started, as the system would. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent, so each started activity can be followed
        // once. The method expects one to have been started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null" instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the bytes from the server's data folder, relative to the working directory, as the
     * expected file content.
     */
    static byte[] served(Ringtone ringtone) throws Exception {
        return Files.readAllBytes(new File("stubs/appserver/data/ringstorage/" + ringtone.getUrl()).toPath());
    }

    static void download(DetailActivity detail) throws Exception {
        // The download button opens a confirmation activity, and its yes button goes on with the
        // download.
        tap(detail, R.id.download_detail);
        tap(follow(detail), R.id.btn_yes);
    }

    /** A ringtone downloaded before, as the download task stores it. */
    static Ringtone downloaded(String id, String name) throws Exception {
        Ringtone ringtone = ringtone(id, name);
        // The id comes from the same counter as insert, so the uri and its file match what
        // MediaStandIn serves.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ++MediaStandIn.rows);
        Files.write(MediaStandIn.file(uri).toPath(), served(ringtone));
        // The ringtone is marked offline with the content uri as its file, as a finished download
        // would be.
        ringtone.online(false).file(uri.toString()).setIndex(1);
        // This replaces the whole downloads set with this one entry.
        SettingsStore.getInstance().putStringSet2("cached_data_down", Set.of(ringtone.toString()));
        return ringtone;
    }

    /** The user answers the system's permission request. */
    static void answerPermissions(Activity activity, boolean grant) throws InterruptedException {
        // The request is consumed from the started intents, and the result is sent back under the
        // names it asked for. 0 and -1 are Android's granted and denied codes for each name.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(NAMES);
        if (grant) {
            // Granting on the shadow application makes later permission checks pass, not only this
            // one result.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? 0 : -1);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle(600);
    }

    static void writeSettings(int mode) {
        Context app = MainApplication.getInstance();
        // Whether the app may write system settings is decided by this app op, so MODE_ERRORED
        // refuses it and MODE_ALLOWED grants it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    static String successTitle(Activity detail) throws Exception {
        // Follows the success dialog activity and returns its title text.
        return ((TextView) follow(detail).findViewById(R.id.first_message)).getText().toString();
    }

    /** Taps "set as alarm" and answers the question, off by the given amount. */
    static void answerTheQuestion(DetailActivity detail, int off) throws Exception {
        tap(detail, R.id.icon_setting_alarm);
        Activity question = follow(detail);
        // The question reads like "3 + 4 =", so "=" is dropped and the two numbers are split on
        // "+". With off 1 the answer 8 is wrong, and with off 0 it is 7.
        String[] sum = ((TextView) question.findViewById(R.id.question_txt)).getText().toString().replace("=", "").split("\\+");
        int answer = Integer.parseInt(sum[0].trim()) + Integer.parseInt(sum[1].trim()) + off;
        ((TextView) question.findViewById(R.id.answer)).setText(String.valueOf(answer));
        tap(question, R.id.answer_btn);
    }

    /**
     * Pages play on their own after the screen opens, and the end of a track moves the pager
     * forward.
     */
    @Test
    public void pagerOpensOnTheTappedRingtonePlaysItAndMovesOnToTheNext() throws Exception {
        Ringtone[] list = {ringtone("101", "Morning Bells"), ringtone("102", "Soft Piano"), ringtone("111", "Classic Phone")};
        for (Ringtone r : list) {
            // Each URL gets a 3 s media entry so ShadowMediaPlayer can prepare it; an unregistered
            // source would report an error.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + "/ringstorage/" + r.getUrl()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        DetailActivity detail = open(1, list).get();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        TextView name = detail.findViewById(R.id.name_ringtone);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Soft Piano", name.getText().toString());
        // 1500 ms covers preparing and starting the first track.
        idle(1500);
        assertEquals(102, RingtonePlayer.getInstance().getPlayingId());

        // It ends, the 3-2-1 countdown runs, and the next page plays.
        idle(8000);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Classic Phone", name.getText().toString());
        assertEquals(111, RingtonePlayer.getInstance().getPlayingId());

        // A manual page change stops the current track and plays the new page's one.
        pager.setCurrentItem(0);
        idle(2000);
        assertEquals("Morning Bells", name.getText().toString());
        assertEquals(101, RingtonePlayer.getInstance().getPlayingId());
    }

    @Test
    public void withNoAdToBeHadDownloadsGoOnThroughTheMediaStoreAndAreListedNewestFirst() throws Exception {
        MobileAds.setNoFill(true);
        SettingsStore.getInstance().putValue("showRewardAdsCount", 2);
        Ringtone[] list = {ringtone("102", "Soft Piano"), ringtone("111", "Classic Phone")};
        DetailActivity detail = open(0, list).get();
        download(detail);
        // Downloads run off the main thread, so the test polls until the entry appears.
        LauncherStartTest.waitFor(() -> AppLogger.getDownloadedRingtones().size() == 1);
        assertEquals("The ringtone has been downloaded.", toast());
        Uri saved = Uri.parse(AppLogger.getDownloadedRingtones().get(0).getFile());
        // The file the app wrote through MediaStandIn must match the served bytes exactly.
        assertArrayEquals(served(list[0]), Files.readAllBytes(MediaStandIn.file(saved).toPath()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_icon_delete).getVisibility());

        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The second download is made from the next page.
        idle(600);
        download(detail);
        LauncherStartTest.waitFor(() -> AppLogger.getDownloadedRingtones().size() == 2);
        // The later download is listed first.
        assertEquals("111", AppLogger.getDownloadedRingtones().get(0).getId());
        assertEquals("102", AppLogger.getDownloadedRingtones().get(1).getId());
        // The missed ad stays due for the next download.
        assertTrue(SettingsStore.getInstance().shouldShowRewardAds());
    }

    @Test
    public void aRingtoneMissingOnItsStorageHostIsDownloadedFromTheFailoverHost() throws Exception {
        MobileAds.setNoFill(true);
        SettingsStore.getInstance().putValue("showRewardAdsCount", 2);
        Ringtone ringtone = ringtone("102", "Soft Piano");
        DetailActivity detail = open(0, ringtone).get();
        ServerConfig.getInstance().setAlternateDomain(server.base() + "/moved/ringstorage/");
        download(detail);
        LauncherStartTest.waitFor(() -> AppLogger.getDownloadedRingtones().size() == 1);
        Uri saved = Uri.parse(AppLogger.getDownloadedRingtones().get(0).getFile());
        assertArrayEquals(served(ringtone), Files.readAllBytes(MediaStandIn.file(saved).toPath()));
    }

    @Test
    public void aDueRewardedAdMustBeWatchedBeforeTheDownload() throws Exception {
        SettingsStore.getInstance().putValue("showRewardAdsCount", 2);
        ActivityController<DetailActivity> screen = open(0, ringtone("102", "Soft Piano"));
        DetailActivity detail = screen.get();
        // Loads the rewarded ad before the tap so it is ready when the download asks for it.
        AdHelper.getRewardedManager().loadAd();
        idle(200);

        // The ad closes without a reward (here it has no screen to show in): nothing is downloaded.
        AdHelper.activity = null;
        download(detail);
        // A pause and resume, as when leaving for an ad and coming back, lets the screen act on
        // how the ad ended.
        screen.pause().resume();
        idle(1000);
        assertTrue(AppLogger.getDownloadedRingtones().isEmpty());

        AdHelper.activity = detail;
        download(detail);
        screen.pause().resume();
        LauncherStartTest.waitFor(() -> !AppLogger.getDownloadedRingtones().isEmpty());
        assertEquals("102", AppLogger.getDownloadedRingtones().get(0).getId());
        // The count started at 2. The reward reset it to 0, and this download added one.
        assertEquals(1, SettingsStore.getInstance().getInt("showRewardAdsCount", -1));
    }

    @Test
    public void belowAndroidQTheStorageDialogsAskUntilTheDownloadIsAllowed() throws Exception {
        SettingsStore.getInstance().putValue("reward_count", -1);
        Ringtone online = ringtone("102", "Soft Piano");
        DetailActivity detail = open(0, online).get();
        // SDK_INT is a static field, so it is forced through reflection and restored in finally;
        // otherwise every later test would run as Android P.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            tap(detail, R.id.download_detail);
            // Saying no in the first confirmation cancels that try with a toast.
            tap(follow(detail), R.id.btn_no);
            assertEquals("The ringtone was not downloaded.", toast());

            // Only the third round grants the permission (i == 2). The first denial shows a toast,
            // and the second sends the user to the app's settings page.
            String[] dialogs = {"DialogAlertComfirmPemission", "DialogRepeatComfirmPemission", "DialogRepeatComfirmPemission"};
            for (int i = 0; i < dialogs.length; i++) {
                tap(detail, R.id.download_detail);
                Activity dialog = follow(detail);
                assertEquals(dialogs[i], dialog.getClass().getSimpleName());
                tap(dialog, R.id.btn_yes);
                answerPermissions(detail, i == 2);
                if (i == 0) {
                    assertEquals("The app cannot do this without the permission.", toast());
                } else if (i == 1) {
                    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());
                }
            }
            LauncherStartTest.waitFor(() -> !AppLogger.getDownloadedRingtones().isEmpty());
            File file = new File(AppLogger.getDownloadedRingtones().get(0).getFile());
            // Below Q the download is a plain file in a Ringtones folder, not a media-store uri.
            assertEquals("Ringtones", file.getParentFile().getName());
            assertArrayEquals(served(online), Files.readAllBytes(file.toPath()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void belowAndroidQADownloadThatCannotReachTheStorageIsReportedAsFailedAndNotListed() throws Exception {
        SettingsStore.getInstance().putValue("reward_count", -1);
        shadowOf(MainApplication.getInstance()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailActivity detail = open(0, ringtone("102", "Soft Piano")).get();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        server.stop();
        try {
            tap(detail, R.id.download_detail);
            LauncherStartTest.waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("The ringtone could not be downloaded.", toast());
            assertTrue(AppLogger.getDownloadedRingtones().isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
            startServer();
        }
    }

    @Test
    public void aDownloadedRingtoneIsSetAsNotificationOnceWriteSettingsIsGranted() throws Exception {
        Ringtone mine = downloaded("101", "Morning Bells");
        String saved = mine.getFile();
        writeSettings(AppOpsManager.MODE_ERRORED);
        ActivityController<DetailActivity> screen = open(1, ringtone("102", "Soft Piano"), mine);
        DetailActivity detail = screen.get();
        idle(1500);
        // It has been played on its page, and stays a download.
        tap(detail, R.id.layout_setting_detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_setting_default).getVisibility());
        tap(detail, R.id.text_setting_notify);
        tap(follow(detail), R.id.btn_yes);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Resuming the screen after the grant goes on with the pending notification set.
        screen.pause().resume();
        idle(600);
        // The system's default notification uri is now the stored content uri.
        assertEquals(saved, RingtoneManager.getActualDefaultRingtoneUri(detail, RingtoneManager.TYPE_NOTIFICATION).toString());
        assertEquals("Notification sound set", successTitle(detail));
    }

    @Test
    public void aContactGetsTheRingtoneAfterContactAccessAndThePicker() throws Exception {
        Ringtone mine = downloaded("101", "Morning Bells");
        writeSettings(AppOpsManager.MODE_ERRORED);
        DetailActivity detail = open(0, mine).get();
        tap(detail, R.id.layout_setting_detail);
        tap(detail, R.id.icon_setting_contact);
        tap(follow(detail), R.id.btn_yes);
        // On first use write-settings access is asked for first, then contact access.
        Intent settings = shadowOf(detail).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Returning from the settings screen with the access now granted moves on to the contact
        // permission request.
        shadowOf(detail).receiveResult(settings, Activity.RESULT_OK, null);
        idle(600);
        answerPermissions(detail, true);

        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = Uri.parse("content://com.android.contacts/contacts/lookup/abc/7");
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        idle(600);
        // The ringtone is written to the picked contact as a CUSTOM_RINGTONE update on its uri.
        ShadowContentResolver.UpdateStatement update = shadowOf(detail.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertEquals(mine.getFile(), update.getContentValues().getAsString(ContactsContract.Data.CUSTOM_RINGTONE));
        assertEquals("Ringtone set", successTitle(detail));

        // With write-settings access held, missing contact access is explained first.
        shadowOf(detail.getApplication()).denyPermissions(android.Manifest.permission.WRITE_CONTACTS);
        tap(detail, R.id.icon_setting_contact);
        tap(follow(detail), R.id.btn_yes);
        // The explanation is an activity started from the confirmation dialog, so two follows are
        // needed.
        assertEquals("DialogContactPermissionConfirm", follow(detail).getClass().getSimpleName());
    }

    @Test
    public void aQuestionGuardsTheActionsOnceTheScreenWasOpenedMoreThanAdCountTimes() throws Exception {
        Ringtone mine = downloaded("101", "Morning Bells");
        SettingsStore.getInstance().putValue("detail_open_count", 7);
        ActivityController<DetailActivity> eighth = open(0, mine);
        tap(eighth.get(), R.id.layout_setting_detail);
        tap(eighth.get(), R.id.icon_setting_alarm);
        assertEquals("DialogConfirmSetting", follow(eighth.get()).getClass().getSimpleName());
        // The eighth screen is destroyed so only the ninth is live.
        eighth.pause().stop().destroy();

        DetailActivity ninth = open(0, mine).get();
        tap(ninth, R.id.layout_setting_detail);
        answerTheQuestion(ninth, 1);
        assertEquals("That answer is not correct. Please try again.", toast());
        // A wrong answer starts no activity, so the action stays blocked.
        assertNull(shadowOf(ninth).peekNextStartedActivity());
        answerTheQuestion(ninth, 0);
        assertEquals("DialogConfirmSetting", follow(ninth).getClass().getSimpleName());
    }

    @Test
    public void deletingADownloadRemovesItsFileAndItsEntry() throws Exception {
        Ringtone mine = downloaded("101", "Morning Bells");
        DetailActivity detail = open(0, mine).get();
        tap(detail, R.id.layout_icon_delete);
        // The delete confirmation is a plain Dialog, not an activity, so it is found through
        // ShadowDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.answer_btn).performClick();
        idle(200);
        // Both the media-store file and the downloads entry go, and the screen closes itself.
        assertFalse(MediaStandIn.file(Uri.parse(mine.getFile())).exists());
        assertTrue(AppLogger.getDownloadedRingtones().isEmpty());
        assertEquals("The ringtone has been deleted.", toast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aFavouriteMadeFromAListRowReachesTheProfileTab() throws Exception {
        SettingsStore.getInstance().setCountry("VN");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list_ringtone);
        LauncherStartTest.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 2);
        String tapped = LauncherStartTest.rowNames(list).get(2);
        // The row's name view handles the tap, and the intent it starts is used to build the
        // detail screen.
        list.getChildAt(2).findViewById(R.id.ringtone_list_name).performClick();
        ActivityController<DetailActivity> screen = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DetailActivity detail = screen.get();
        assertEquals(tapped, ((TextView) detail.findViewById(R.id.name_ringtone)).getText().toString());

        tap(detail, R.id.icon_favorite);
        assertEquals("Added to favorites.", toast());
        // The detail screen is destroyed before returning so the profile tab reads the updated
        // favourites.
        screen.pause().stop().destroy();
        tap(main, R.id.footer_profile);
        tap(main, R.id.favorite_user);
        assertEquals(List.of(tapped), LauncherStartTest.rowNames(main.findViewById(R.id.list_data_user)));

        RecyclerView favourites = main.findViewById(R.id.list_data_user);
        favourites.getChildAt(0).findViewById(R.id.ringtone_list_name).performClick();
        screen = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // In the detail screen opened from the profile tab, text_favorite removes the favourite.
        tap(screen.get(), R.id.text_favorite);
        assertEquals("Removed from favorites.", toast());
        screen.pause().stop().destroy();
        tap(main, R.id.favorite_user);
        // Reopening the favourites tab refreshes the same RecyclerView, which is now empty.
        assertEquals(List.of(), LauncherStartTest.rowNames(favourites));
    }

    @Test
    public void theCutAppIsOfferedAfterALongDownloadOrAFailedInterstitial() throws Exception {
        SettingsStore.getInstance().putValue("count_down_invite_cut", 1);
        SettingsStore.getInstance().putValue("reward_count", -1);
        DetailActivity detail = open(0, ringtone("101", "Morning Bells").setDuration(30000)).get();
        tap(detail, R.id.download_detail);
        LauncherStartTest.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        tap(follow(detail), R.id.layout_btn_invite_cut);
        Intent store = shadowOf(detail).getNextStartedActivity();
        // The store link carries the package and a referrer for this app.
        assertEquals("https://play.google.com/store/apps/details?id=com.techpro.cutringtone&referrer=utm_source%3Dtpcom%26utm_medium%3D=invitecut%26utm_campaign%3DR13_Pop",
                store.getDataString());
        assertTrue(detail.isFinishing());

        // The ad stand-in never fails a show, so the failure comes as InterstitialManager reports it.
        DetailActivity next = open(0, ringtone("102", "Soft Piano")).get();
        // Calling onAdEvent directly has the same effect as InterstitialManager reporting a failed
        // show: a dialog offering the cut app follows.
        next.onAdEvent();
        idle(200);
        tap(follow(next), R.id.btn_yes);
        assertEquals(Intent.ACTION_VIEW, shadowOf(next).getNextStartedActivity().getAction());
        assertTrue(next.isFinishing());
    }

    @Test
    public void aRewardedAdIsDueOnceTheDownloadsReachRewardCountAndStaysDueUntilARewardResetsIt() {
        SettingsStore settings = SettingsStore.getInstance();
        settings.putValue("reward_count", 2);
        List<Boolean> due = new ArrayList<>();
        for (int download = 0; download < 4; download++) {
            due.add(settings.shouldShowRewardAds());
            settings.incrementRewardAdsCount();
        }
        assertEquals(List.of(false, false, true, true), due);
        settings.putValue("showRewardAdsCount", 0);
        assertFalse(settings.shouldShowRewardAds());
        settings.putValue("reward_count", 0);
        assertTrue(settings.shouldShowRewardAds());
    }

    @Test
    public void eachSettingTypeSetsItsOwnSoundAndNamesItInItsMessages() {
        Context app = MainApplication.getInstance();
        Object[][] expected = {
                {SettingType.RINGTONE, RingtoneManager.TYPE_RINGTONE, "ringtone", "Ringtone set"},
                {SettingType.NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION, "notification", "Notification sound set"},
                {SettingType.ALARM, RingtoneManager.TYPE_ALARM, "alarm", "Alarm sound set"},
                {SettingType.CONTACT_RINGTONE, RingtoneManager.TYPE_RINGTONE, "contact", "Ringtone set"}};
        for (Object[] row : expected) {
            SettingType type = (SettingType) row[0];
            assertEquals(row[1], type.getRingtoneManagerType());
            for (int message : new int[]{type.getProgressMessage(), type.getSuccessMessage(), type.getFailureMessage()}) {
                assertTrue(app.getString(message), app.getString(message).toLowerCase().contains((String) row[2]));
            }
            // The success dialog picks its title from the key the type supplies.
            Intent intent = new Intent(app, DialogSettingRingtoneSuccess.class).putExtra("confirm_setting_success", type.getSuccessDialogKey());
            Activity dialog = Robolectric.buildActivity(DialogSettingRingtoneSuccess.class, intent).setup().get();
            assertEquals(row[3], ((TextView) dialog.findViewById(R.id.first_message)).getText().toString());
        }
    }
}

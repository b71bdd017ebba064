/*
 * Exercises the main screen's lists and the row play controls against the local AppServer. The
 * recording media player shadow lets each test read the last URI the player was given. Each test
 * opens MainActivity through MainScreenTest.openMain, waits for rows with the list helper, finds
 * rows by their visible name, then taps, idles the main looper and asserts. Several tests point
 * ServerConfig at other server files and clear the loader cache after each such change. Setup and
 * teardown reset the shared player singleton and the cache so one test's playback does not leak
 * into the next.
 */
package com.welmevan.popmusic.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.adapter.RingtoneAdapter;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.player.AudioPlayerTest;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.loader.HttpLoader;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The lists and the preview player with the server stand-in as the app's server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioPlayerTest.HeaderRecordingMediaPlayer.class)
public class ListsAndPlaybackTest extends ServerStandInTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test: the config is loaded first, then the player singleton shared
        // across tests is released and the loader cache emptied, so state left by an earlier test
        // does not carry over.
        loadConfig();
        // A new player, as a new main screen gets.
        RingtonePlayer.getInstance().release();
        HttpLoader.clearCache();
        // A source on a "/slow/" path takes 20 s to get ready.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000,
                AudioPlayerTest.HeaderRecordingMediaPlayer.uri.getPath().contains("/slow/") ? 20000 : 0));
    }

    @After
    public void stopPlayer() {
        // Stopping after each test keeps a preview started in one test from still playing when the
        // next begins.
        RingtonePlayer.getInstance().stop();
    }

    /**
     * Returns the main list once it has an adapter and at least one laid-out row, or when
     * waitFor's time runs out, in which case the caller's checks fail.
     */
    static RecyclerView list(MainActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.list_ringtone);
        LauncherStartTest.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    static View row(RecyclerView list, String name) {
        // Searches only laid-out children and matches the whole label text. A missing name fails
        // with the names that were found, for example "X not in [Morning Bells, Soft Piano]".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View label = row.findViewById(R.id.ringtone_list_name);
            if (label != null && name.contentEquals(((android.widget.TextView) label).getText())) {
                return row;
            }
        }
        throw new AssertionError(name + " not in " + LauncherStartTest.rowNames(list));
    }

    @Test
    public void homeShowsTheServerListWithFullDataAndCollectionsOpenTheirRingtones() throws Exception {
        // Full data is expected to be on by default; a later test turns it off.
        assertTrue(SettingsStore.getInstance().isFullData());
        MainActivity activity = MainScreenTest.openMain();
        RecyclerView home = list(activity);
        assertTrue(LauncherStartTest.rowNames(home).contains("Soft Piano"));
        // The native ad row can arrive after the ringtone rows, so its headline is waited for on
        // its own.
        LauncherStartTest.waitFor(() -> home.findViewById(R.id.ad_headline) != null);
        assertTrue("a native ad row", home.findViewById(R.id.ad_headline) != null);

        activity.findViewById(R.id.footer_collection).performClick();
        MainScreenTest.shown(activity);
        RecyclerView collections = list(activity);
        // The click goes to the item layout view that collectionRow returns, not to the label.
        collectionRow(collections, "Rock").performClick();
        RecyclerView ringtones = list(activity);
        LauncherStartTest.waitFor(() -> LauncherStartTest.rowNames(ringtones).contains("Morning Bells"));
        assertTrue(LauncherStartTest.rowNames(ringtones).contains("Morning Bells"));
        // The title follows the open collection and must go back to the app name after the back
        // icon is tapped.
        assertEquals("Rock", activity.getTitle().toString());
        // The open collection is left out of the collections listed below its ringtones.
        LauncherStartTest.waitFor(() -> collectionNames(ringtones).contains("Pop"));
        assertFalse(collectionNames(ringtones).contains("Rock"));

        activity.findViewById(R.id.layout_top_icon_back).performClick();
        MainScreenTest.shown(activity);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void aCollectionWithoutAnIdOpensWithTheOthersListedBelowIt() throws Exception {
        MainActivity activity = MainScreenTest.openMain();
        // Background work is awaited before the collections URL is replaced through reflection on
        // the private serverClt field; the loader cache is then cleared, as after every URL change
        // in this class.
        ServerConfigTaskTest.awaitBackground();
        ReflectionHelpers.setField(ServerConfig.getInstance(), "serverClt", server.base() + "/collections/noid.json");
        HttpLoader.clearCache();
        activity.findViewById(R.id.footer_collection).performClick();
        MainScreenTest.shown(activity);
        RecyclerView collections = list(activity);
        collectionRow(collections, "Rock").performClick();
        // The open collection is left out of those listed below its ringtones; the others stay.
        RecyclerView ringtones = list(activity);
        LauncherStartTest.waitFor(() -> collectionNames(ringtones).contains("Pop") && !collectionNames(ringtones).contains("Rock"));
        assertTrue(collectionNames(ringtones).contains("Pop"));
        assertFalse(collectionNames(ringtones).contains("Rock"));
    }

    /** The tappable row of the named collection, once the list shows collections. */
    static View collectionRow(RecyclerView list, String name) throws InterruptedException {
        // Waits until any collection name is laid out, then returns that row's
        // layout_item_collection view rather than its label.
        LauncherStartTest.waitFor(() -> list.findViewById(R.id.name_collection) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView label = list.getChildAt(i).findViewById(R.id.name_collection);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i).findViewById(R.id.layout_item_collection);
            }
        }
        throw new AssertionError(name + " not in " + collectionNames(list));
    }

    static List<String> collectionNames(RecyclerView list) {
        // Reads every adapter position, including positions that are not laid out, through
        // getCollection and getName; the list's adapter must be a RingtoneAdapter or the cast
        // fails.
        RingtoneAdapter adapter = (RingtoneAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getCollection(i).getName());
        }
        return names;
    }

    @Test
    public void withoutNativeAdsTheHomeListShowsEveryAppBelowTheCollections() throws Exception {
        // Native ads are switched off before anything is loaded.
        SettingsStore.getInstance().putValue("supportNative", false);
        ServerConfigTaskTest.awaitBackground();
        // The apps are fetched while the server points at the apps file, and the saved server is
        // put back before the main screen opens.
        String base = ServerConfig.getInstance().getServer();
        ServerConfig.getInstance().setServer(server.base() + "/apps/hot.json");
        HttpLoader.clearCache();
        ContentRepository.clearCaches();
        ContentRepository.getMoreApps();
        ServerConfig.getInstance().setServer(base);
        MainActivity activity = MainScreenTest.openMain();
        RingtoneAdapter adapter = (RingtoneAdapter) list(activity).getAdapter();
        // Waits until the last adapter item returns an app, then collects the names at view type 4
        // in adapter order; Sound Board must come before Alarm Clock.
        LauncherStartTest.waitFor(() -> adapter.getApp(adapter.getItemCount() - 1) != null);
        List<String> apps = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 4) {
                apps.add(adapter.getApp(i).getName());
            }
        }
        assertEquals("[Sound Board, Alarm Clock]", apps.toString());
    }

    @Test
    public void aRowsPlayIconPlaysPausesAndSwitches() throws Exception {
        MainActivity activity = MainScreenTest.openMain();
        RecyclerView list = list(activity);
        View first = row(list, "Morning Bells").findViewById(R.id.icon_ringtone_status_left);
        first.performClick();
        // 600 ms of looper time lets the tap's posted work and the player's preparation finish,
        // since the media info provider gives sources off a /slow/ path no preparation delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RingtonePlayer player = RingtonePlayer.getInstance();
        // 101 and 102 are the ids this test expects for Morning Bells and Soft Piano.
        assertEquals(101, player.getPlayingId());
        assertTrue(player.isPlaying());

        // A second tap on the same icon pauses playback rather than restarting it.
        first.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(player.isPlaying());

        row(list, "Soft Piano").findViewById(R.id.icon_ringtone_status_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(102, player.getPlayingId());
        assertTrue(player.isPlaying());
        // The row's path ot/soft_piano.mp3 must be requested at the server base followed by
        // /ringstorage/.
        assertEquals(server.base() + "/ringstorage/ot/soft_piano.mp3", AudioPlayerTest.HeaderRecordingMediaPlayer.uri.toString());
    }

    @Test
    public void aSourceThatCannotBeOpenedEndsTheRowsLoading() throws Exception {
        MainActivity activity = MainScreenTest.openMain();
        RecyclerView list = list(activity);
        // The shadow throws IOException when this exact data source is set, so preparing Soft
        // Piano fails; nothing may play, and the row's waiting spinner must end up hidden.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.base() + "/ringstorage/ot/soft_piano.mp3"), new IOException("unreachable"));
        View row = row(list, "Soft Piano");
        row.findViewById(R.id.icon_ringtone_status_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(RingtonePlayer.getInstance().isPlaying());
        assertEquals(View.GONE, row.findViewById(R.id.progress_bar_waiting).getVisibility());
    }

    @Test
    public void requestListShowsTheServersList() throws Exception {
        MainActivity activity = MainScreenTest.openMain();
        MainScreenTest.openDrawer(activity, activity.findViewById(R.id.drawer_layout));
        activity.findViewById(R.id.menu_request_list_ring).performClick();
        MainScreenTest.shown(activity);
        RecyclerView list = list(activity);
        LauncherStartTest.waitFor(() -> LauncherStartTest.rowNames(list).contains("Classic Phone"));
        assertTrue(LauncherStartTest.rowNames(list).contains("Classic Phone"));
    }

    @Test
    public void withoutFullDataTheEmptyRequestListLeavesTheCategoriesShown() throws Exception {
        // Full data is switched off and the store is reset before the screen opens. With the
        // request list empty, collection rows must stay on screen and no ringtone rows may be
        // shown.
        SettingsStore.getInstance().putValue("getfulldata", false);
        SettingsStore.getInstance().reset();
        MainActivity activity = MainScreenTest.openMain();
        MainScreenTest.openDrawer(activity, activity.findViewById(R.id.drawer_layout));
        activity.findViewById(R.id.menu_request_list_ring).performClick();
        MainScreenTest.shown(activity);
        RecyclerView list = activity.findViewById(R.id.list_ringtone);
        LauncherStartTest.waitFor(() -> list.findViewById(R.id.name_collection) != null);
        assertTrue(list.findViewById(R.id.name_collection) != null);
        assertTrue(LauncherStartTest.rowNames(list).isEmpty());
    }

    @Test
    public void pastMaxListenPlaysATapOpensTheDetailScreen() throws Exception {
        // A listen limit of zero with interstitials allowed: the first tap plays, and a tap on a
        // second ringtone starts DetailActivity instead, with the ringtone in the KeyRingtone
        // extra.
        SettingsStore.getInstance().putValue("max_listen", 0);
        SettingsStore.getInstance().putValue("supportInter", true);
        SettingsStore.getInstance().reset();
        MainActivity activity = MainScreenTest.openMain();
        RecyclerView list = list(activity);
        row(list, "Morning Bells").findViewById(R.id.icon_ringtone_status_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(list, "Soft Piano").findViewById(R.id.icon_ringtone_status_left).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("KeyRingtone").contains("Soft Piano"));
    }

    @Test
    public void aSourceNotReadyInTenSecondsIsRetriedOnTheReplacementHost() throws Exception {
        MainActivity activity = MainScreenTest.openMain();
        RecyclerView list = list(activity);
        // Under a /slow/ path the provider gives a 20 s preparation delay. 11 s of looper time
        // passes the 10 s limit but not the delay, so the player must move to
        // ServerConfig.mp3Replacement plus the same ot/morning_bells.mp3 path and then play.
        ServerConfig.getInstance().setAlternateDomain(server.base() + "/slow/");
        row(list, "Morning Bells").findViewById(R.id.icon_ringtone_status_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        LauncherStartTest.waitFor(() -> !AudioPlayerTest.HeaderRecordingMediaPlayer.uri.getPath().contains("/slow/"));
        assertEquals(ServerConfig.mp3Replacement + "ot/morning_bells.mp3", AudioPlayerTest.HeaderRecordingMediaPlayer.uri.toString());
        LauncherStartTest.waitFor(() -> RingtonePlayer.getInstance().isPlayerPlaying());
        assertTrue(RingtonePlayer.getInstance().isPlayerPlaying());
    }

    @Test
    public void moreAppsListsTheServersAppsAndATapOpensOne() throws Exception {
        MainActivity activity = MainScreenTest.openMain();
        ServerConfigTaskTest.awaitBackground();
        // Background work is awaited before the apps URL is set, and the loader cache is cleared
        // after the change.
        ServerConfig.getInstance().setServer(server.base() + "/apps/hot.json");
        HttpLoader.clearCache();
        activity.findViewById(R.id.footer_more).performClick();
        MainScreenTest.shown(activity);
        RecyclerView list = activity.findViewById(R.id.list_moreApp);
        LauncherStartTest.waitFor(() -> list.findViewById(R.id.txt_nameMoreApp) != null);
        // The parent of the first app name view is used as the app row. Its install button must
        // start an intent whose data is the store page for the com.example.soundboard package.
        View app = (View) list.findViewById(R.id.txt_nameMoreApp).getParent();
        assertEquals("Sound Board", ((android.widget.TextView) app.findViewById(R.id.txt_nameMoreApp)).getText().toString());
        app.findViewById(R.id.btn_install).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.soundboard", open.getDataString());
    }
}

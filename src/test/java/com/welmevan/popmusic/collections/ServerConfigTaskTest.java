/*
 * Runs MainApplication's private config refresh against a local HTTP server started once per class
 * and serving files from stubs/appserver/data, with ServerConfig's static URLs pointed at it. Each
 * test then checks where the results land: SettingsStore, ServerConfig, AppLogger's cached
 * ringtones, the app's broadcasts and the counters in the "analytics" preferences. Order matters:
 * @Before drains the start-up background work, the test sets URLs, runs the task and idles the
 * main looper, and @After blanks every static source so it cannot leak into the next test.
 */
package com.welmevan.popmusic.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.service.OriginStorageManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import appserver.AppServer;

/** MainApplication's config task against the server stand-in, pointed at by settings. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTaskTest {
    static AppServer server;
    MainApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The relative path resolves against the working directory, so the tests must run from the
        // folder that holds stubs.
        server = AppServer.start(new File("stubs/appserver/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void waitForStartupTask() throws Exception {
        app = MainApplication.getInstance();
        // Lets work launched at application start finish first, so it cannot overwrite what the
        // test sets up or bump the counters the test compares.
        awaitBackground();
    }

    /**
     * Waits until the thread pool of the app's tasks is idle, then runs what they posted. A task
     * handed to an idle worker is counted only once that worker runs, so idle must be seen twice.
     */
    static void awaitBackground() throws InterruptedException {
        // On Android this executor is a ThreadPoolExecutor, so the cast holds and its task
        // counters can be read.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 20 ms for at most 500 rounds (about 10 s) and stops after two idle polls in
        // a row; on timeout it does not fail but goes on.
        for (int i = 0, idle = 0; i < 500 && idle < 2; i++) {
            Thread.sleep(20);
            // A completed count below the total means something is queued or running, so the idle
            // streak resets to 0; otherwise it grows by one.
            idle = pool.getCompletedTaskCount() < pool.getTaskCount() ? 0 : idle + 1;
        }
        // Runs what the finished tasks posted back to the main thread, such as their onPostExecute
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next test's application starts with every config source blank. */
    @After
    public void clearSettings() {
        // These fields are static and can outlive the test, so blanking them here keeps one test's
        // server URLs out of the next.
        ServerConfig.hostingConfigUrl = "";
        ServerConfig.storageConfigUrl = "";
        ServerConfig.countryUrl = "";
        // Drops this test's default list, so the next test reads only what its own run caches.
        AppLogger.defaultRingtoneCache = null;
    }

    void runConfigTask() throws Exception {
        // refreshData is private, so it is reached by name through AppStartTest.callPrivate.
        AppStartTest.callPrivate(MainApplication.class, "refreshData", app);
        // Only the main looper is idled here, not the thread pool; the assertions after each call
        // rely on the results being in place by then.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Yields 0 for an event never logged; tests read a counter before the run and expect exactly
     * one more after it.
     */
    int events(String name) {
        return app.getSharedPreferences("analytics", Context.MODE_PRIVATE).getInt(name, 0);
    }

    @Test
    public void hostingConfigIsTakenAndSaved() throws Exception {
        ServerConfig.hostingConfigUrl = server.base() + "/config/configs.json";
        int taken = events("e4_get_config_from_fb_hosting");
        runConfigTask();
        String api = server.base() + "/api/ringtones.json";
        assertEquals(api, SettingsStore.getInstance().getString("setting_server"));
        assertEquals(api, ServerConfig.getInstance().getServer());
        assertEquals(server.base() + "/ringstorage/", ServerConfig.getInstance().getDefaultDomain());
        // One run counts exactly one hosting fetch.
        assertEquals(taken + 1, events("e4_get_config_from_fb_hosting"));
    }

    @Test
    public void firebaseHostingReplyFailsOverToStorageConfigThenToStoredSettings() throws Exception {
        // The hosting URL gives no usable config, so the task must fall through to the storage
        // URL.
        ServerConfig.hostingConfigUrl = server.base() + "/hosting/notfound.html";
        ServerConfig.storageConfigUrl = server.base() + "/config/configs.json";
        int taken = events("e4_get_config_from_s3_amazon");
        runConfigTask();
        assertEquals(taken + 1, events("e4_get_config_from_s3_amazon"));
        assertEquals(server.base() + "/api/ringtones.json", ServerConfig.getInstance().getServer());

        // Now both sources fail, so the second run counts one final failure and ServerConfig ends
        // up with the server already held in SettingsStore.
        ServerConfig.storageConfigUrl = server.base() + "/config/missing.json";
        int failures = events("e4_get_config_failed_final");
        runConfigTask();
        assertEquals(failures + 1, events("e4_get_config_failed_final"));
        assertEquals(SettingsStore.getInstance().getServer(), ServerConfig.getInstance().getServer());
    }

    @Test
    public void aDelayedCountryGetsFullDataAndTheStoredServerAfterFifteenMinutes() throws Exception {
        ServerConfig.hostingConfigUrl = server.base() + "/config/delayed.json";
        ServerConfig.countryUrl = server.base() + "/country/code.txt";
        // "$ConfigLoadTask" is the binary name of the nested task class; delayActive is static, as
        // set(null, ...) below shows.
        Field delayActive = Class.forName(MainApplication.class.getName() + "$ConfigLoadTask").getDeclaredField("delayActive");
        delayActive.setAccessible(true);
        try {
            // The constructor takes the MainApplication instance, so the task is built for this
            // test's app.
            Constructor<?> task = delayActive.getDeclaringClass().getDeclaredConstructor(MainApplication.class);
            task.setAccessible(true);
            ((AsyncTask<String, ?, ?>) task.newInstance(app)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "id");
            awaitBackground();
            // Right after the background work the delayed config has not yet switched full data
            // on.
            assertFalse(SettingsStore.getInstance().isFullData());
            // Advancing the main looper's clock by 15 minutes runs the work the task scheduled
            // that far ahead.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            assertTrue(SettingsStore.getInstance().isFullData());
            assertEquals(server.base() + "/api/ringtones.json", ServerConfig.getInstance().getServer());
        } finally {
            // The static flag would otherwise stay set in later tests.
            delayActive.set(null, false);
        }
    }

    @Test
    public void countryAndDefaultListComeFromTheServer() throws Exception {
        ServerConfig.hostingConfigUrl = server.base() + "/config/configs.json";
        ServerConfig.countryUrl = server.base() + "/country/code.txt";
        runConfigTask();
        assertEquals("VN", SettingsStore.getInstance().getCountry());
        List<Ringtone> cached = AppLogger.getCachedRingtones();
        // The default list keeps its server order: two entries, the first with id 211 and the
        // second with index 1001.
        assertEquals("211", cached.get(0).getId());
        assertEquals(1001, cached.get(1).getIndex());
        assertEquals(2, cached.size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast tells list views to refresh the default list.
        assertEquals("UpdateDefault", sent.get(sent.size() - 1).getStringExtra("UpdateListView"));
    }

    @Test
    public void countryWithoutAnEntryGetsTheOtList() throws Exception {
        ServerConfig.hostingConfigUrl = server.base() + "/config/configs.json";
        // No country URL is set after @After, so the stored "US" stays, and the config has no list
        // for it.
        SettingsStore.getInstance().putValue("setting_country", "US");
        runConfigTask();
        List<Ringtone> cached = AppLogger.getCachedRingtones();
        assertEquals(3, cached.size());
        assertEquals("111", cached.get(0).getId());
        assertEquals(1000, cached.get(0).getIndex());
        // The fallback list also stores its page id.
        assertEquals("1", SettingsStore.getInstance().getString("defaultPageId"));
    }

    @Test
    public void originStorageReachesServerConfig() throws Exception {
        ServerConfig.hostingConfigUrl = server.base() + "/config/configs.json";
        runConfigTask();
        // Clearing the alternate domain makes getDomainFor depend on what the origin storage
        // restart delivers.
        ServerConfig.getInstance().setAlternateDomain("");
        OriginStorageManager.getInstance().restart();
        String expected = server.base() + "/ringstorage/";
        // The restart works in the background; this polls up to 100 times at 20 ms (about 2 s)
        // before the assertion reports the value.
        for (int i = 0; i < 100 && !expected.equals(ServerConfig.getInstance().getDomainFor("ot/a.mp3")); i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, ServerConfig.getInstance().getDomainFor("ot/a.mp3"));
    }

    @Test
    public void theOriginStorageOfTheUsersCountryIsAskedAsThatOfItsRegion() throws Exception {
        SettingsStore.getInstance().setCountry("VN");
        SettingsStore.getInstance().putValue("ha_org_storage_key", "AS:origin.example");
        // With the country VN, an origin key for region AS must give the same URL as one for VN
        // itself.
        String byRegion = ServerConfig.getInstance().buildOriginStorageUrl();
        SettingsStore.getInstance().putValue("ha_org_storage_key", "VN:origin.example");
        assertEquals(byRegion, ServerConfig.getInstance().buildOriginStorageUrl());
    }

    @Test
    public void feedbackIsPostedToTheServer() throws Exception {
        ServerConfig.hostingConfigUrl = server.base() + "/config/configs.json";
        runConfigTask();
        // The feedback is sent in the background, so the loop below waits up to about 2 s for the
        // first POST.
        ContentRepository.sendFeedback("too quiet", "a@b.c", "hard_to_use", 2);
        for (int i = 0; i < 100 && server.posts().isEmpty(); i++) {
            Thread.sleep(20);
        }
        String post = server.posts().get(0);
        // The POST goes to the API path taken from the config, with a JSON body; the post itself
        // is the failure message.
        assertTrue(post, post.startsWith("/api/ringtones.json {"));
        assertTrue(post, post.contains("\"content\":\"too quiet\""));
    }
}

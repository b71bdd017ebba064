/*
 * Exercises the notification jobs and the ad paths under Robolectric against the test server
 * inherited from the base class. Each test drives real services and activities and then reads the
 * outcome from shadows of the job scheduler, notification manager, broadcasts or started intents,
 * or from the analytics preferences. Job services are started directly with JobParameters built by
 * reflection, and background work is awaited by polling. setUp loads the config before each test,
 * and restore puts back the default time zone and the ad no-fill switch, because several tests
 * change that process-wide state.
 */
package com.welmevan.popmusic.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.welmevan.popmusic.collections.ads.AdHelper;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.notify.NotificationJobService;
import com.welmevan.popmusic.collections.notify.NotificationOnlineJobService;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAndAdsTest extends ServerStandInTest {
    /**
     * Captured when the test instance is built, before any test moves the default zone, so restore
     * can put the original zone back.
     */
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        loadConfig();
    }

    /**
     * Without this, the shifted zone and the no-fill flag would leak into later tests that run in
     * the same process.
     */
    @After
    public void restore() {
        TimeZone.setDefault(zone);
        MobileAds.setNoFill(false);
    }

    /** The scheduler's parameters for a run of the job. */
    static JobParameters params(JobInfo job) throws Exception {
        // JobParameters offers no public constructor, so the declared one with the most parameters
        // is chosen. On a tie, the loop keeps the one found earlier.
        Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> longer : JobParameters.class.getDeclaredConstructors()) {
            constructor = longer.getParameterCount() > constructor.getParameterCount() ? longer : constructor;
        }
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        // Arguments are filled by type alone: every int gets the job id, every boolean false, a
        // PersistableBundle the job's extras, and anything else null. A constructor with two int
        // parameters would get the id in both.
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == int.class ? (Object) job.getId() : types[i] == boolean.class ? (Object) false
                    : types[i] == PersistableBundle.class ? job.getExtras() : null;
        }
        // Needed because the chosen constructor is not public, so newInstance would otherwise be
        // refused.
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    /**
     * getPendingJob returns null when nothing is scheduled under the id, which is how the tests
     * detect that a job was cancelled or never scheduled.
     */
    static JobInfo job(int id) {
        return MainApplication.getInstance().getSystemService(JobScheduler.class).getPendingJob(id);
    }

    @Test
    public void notificationsAreScheduledFetchedShownOpenedAndNotShownAgain() throws Exception {
        // Shifts the default zone so that local time is about noon. For example, at UTC hour 9 the
        // offset is 12 - 9 = 3, giving "GMT+3"; at hour 20 it gives "GMT-8", because %+d always
        // prints the sign.
        int hour = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - hour)));
        MainScreenTest.openMain();
        // Two minutes of main-looper time after opening the main screen is what leaves job 1001
        // pending for the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        JobInfo online = job(1001);
        assertEquals(NotificationOnlineJobService.class.getName(), online.getService().getClassName());

        // The fetch finishes off the main thread, so the test polls until a show job keyed by the
        // hash of "n301" appears. That job's extras carry the notification's JSON, including its
        // title.
        Robolectric.setupService(NotificationOnlineJobService.class).onStartJob(params(online));
        LauncherStartTest.waitFor(() -> job("n301".hashCode()) != null);
        JobInfo shown = job("n301".hashCode());
        assertTrue(shown.getExtras().getString("ntfJobInfo").contains("Top ringtones"));

        Robolectric.setupService(NotificationJobService.class).onStartJob(params(shown));
        NotificationManager manager = MainApplication.getInstance().getSystemService(NotificationManager.class);
        // The notification is posted asynchronously, so the test waits for the first one before
        // reading its channel.
        LauncherStartTest.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("superfunnycollection_notify_channel_v2", notification.getChannelId());
        // The saved intent of the content PendingIntent is what a tap would deliver; it is fed
        // straight into StartActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

        // Pausing the Choreographer keeps frame callbacks from running while the splash is set up
        // and finished.
        ShadowChoreographer.setPaused(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, tap).setup().get();
        start.finish();
        // The main screen the splash starts must carry the notification's search key.
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals("piano", main.getStringExtra("onSearchKey"));
        // With every job cancelled and the feed fetched again, n301 must not be scheduled a second
        // time now that it has been opened. awaitBackground is used so that the null is not read
        // too early.
        MainApplication.getInstance().getSystemService(JobScheduler.class).cancelAll();
        Robolectric.setupService(NotificationOnlineJobService.class).onStartJob(params(online));
        ServerConfigTaskTest.awaitBackground();
        assertEquals(null, job("n301".hashCode()));

        // Only the id and extras reach the parameters, so the component here plays no part. Id
        // 1002 with no extras is the daily refresh, which is expected to schedule the n201
        // notification.
        Robolectric.setupService(NotificationJobService.class).onStartJob(params(new JobInfo.Builder(1002, online.getService()).build()));
        assertTrue(job("n201".hashCode()).getExtras().getString("ntfJobInfo").contains("Nhac chuong moi"));
    }

    @Test
    public void eachNotificationJobTellsTheSchedulerItIsDone() throws Exception {
        ComponentName online = new ComponentName(MainApplication.getInstance(), NotificationOnlineJobService.class);
        NotificationOnlineJobService fetch = Robolectric.setupService(NotificationOnlineJobService.class);
        // Returning true means the work goes on in the background. The wait then proves that the
        // service itself reports the job finished.
        assertTrue(fetch.onStartJob(params(new JobInfo.Builder(1001, online).build())));
        LauncherStartTest.waitFor(() -> shadowOf(fetch).getIsJobFinished());
        assertTrue(shadowOf(fetch).getIsJobFinished());

        NotificationJobService show = Robolectric.setupService(NotificationJobService.class);
        // Relies on the fetch above having scheduled n301; if it had not, job returns null and
        // params throws a NullPointerException.
        assertTrue(show.onStartJob(params(job("n301".hashCode()))));
        LauncherStartTest.waitFor(() -> shadowOf(show).getIsJobFinished());
        assertTrue(shadowOf(show).getIsJobFinished());

        // The daily refresh is done by the time it returns.
        JobInfo refresh = new JobInfo.Builder(1002, new ComponentName(MainApplication.getInstance(), NotificationJobService.class)).build();
        assertFalse(Robolectric.setupService(NotificationJobService.class).onStartJob(params(refresh)));
    }

    @Test
    public void thePushTokenIsStoredAndSentWithFeedback() throws Exception {
        // Idling lets start-up work run, after which the push token must be stored and non-empty.
        shadowOf(Looper.getMainLooper()).idle();
        String token = SettingsStore.getInstance().getString("FcmToken");
        assertFalse(token.isEmpty());
        int before = server.posts().size();
        ContentRepository.sendFeedback("hello", "", "test", 5);
        // Feedback is posted from the background, so the loop polls up to 100 times at 20 ms
        // (about 2 s) for a new POST. The post at index before must carry the token as the
        // uFCMToken field.
        for (int i = 0; i < 100 && server.posts().size() <= before; i++) {
            Thread.sleep(20);
        }
        assertTrue(server.posts().get(before).contains("\"uFCMToken\":\"" + token + "\""));
    }

    @Test
    public void bannersShowAnAdOrHideWhenNoneLoads() {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, new Intent().putExtra("key_policy", "key_policy")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With ads filling, the banner container gets a child and its wrapper stays visible.
        ViewGroup banner = policy.findViewById(R.id.ad_detail);
        assertTrue(banner.getChildCount() > 0);
        assertEquals(View.VISIBLE, policy.findViewById(R.id.layout_ad).getVisibility());

        // With no fill, a fresh policy screen removes the wrapper from layout (GONE) rather than
        // leaving an empty box.
        MobileAds.setNoFill(true);
        PolicyActivity empty = Robolectric.buildActivity(PolicyActivity.class, new Intent().putExtra("key_policy", "key_policy")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.findViewById(R.id.layout_ad).getVisibility());
    }

    @Test
    public void adRequestsAskForPgContentWhileInterstitialsAreOff() {
        // Each change is followed by reset before a request is built. The test expects the PG
        // rating under the AdMob extras while interstitials are off, and no rating key once they
        // are on.
        SettingsStore.getInstance().putValue("supportInter", false);
        SettingsStore.getInstance().reset();
        assertEquals("PG", AdHelper.createAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("max_ad_content_rating"));
        SettingsStore.getInstance().putValue("supportInter", true);
        SettingsStore.getInstance().reset();
        assertEquals(null, AdHelper.createAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("max_ad_content_rating"));
    }

    @Test
    public void theAppOpenAdShowsWhenTheAppComesBack() throws Exception {
        // Screens and the ad manager of earlier tests are left behind; only this app's count.
        AdHelper.releaseAll();
        // setInt with a null target works only because the field is static. A non-static or
        // non-int field would make this throw.
        java.lang.reflect.Field started = BaseActivity.class.getDeclaredField("startedScreens");
        started.setAccessible(true);
        started.setInt(null, 0);
        // Installing this provider sets up the process lifecycle owner, so stopping and restarting
        // the only screen counts as the app going to the background and coming back.
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().stop();
        // Sending the app to the background is expected to arm the app-open ad.
        assertTrue(SettingsStore.getInstance().getBoolean("showAppOpenAds"));
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(MainApplication.getInstance()).getBroadcastIntents();
        boolean shown = false;
        // Any one matching broadcast among all those recorded is enough; the flag is ORed, so
        // later broadcasts cannot clear it.
        for (Intent intent : sent) {
            shown |= "changeAdsStateshowOpenAds".equals(intent.getAction()) && intent.getBooleanExtra("changeAdsStateshowOpenAds", false);
        }
        assertTrue(shown);
    }

    @Test
    public void closingTheDetailScreenShowsTheInterstitialOrClosesWithoutOne() {
        SettingsStore.getInstance().putValue("supportInter", true);
        SettingsStore.getInstance().reset();
        for (boolean noFill : new boolean[]{false, true}) {
            // Dropped at the top of each pass, so the ad loaded with fill on does not carry into
            // the no-fill pass.
            AdHelper.releaseAll();
            MobileAds.setNoFill(noFill);
            MainScreenTest.openMain();
            // Read before the detail screen opens, so the check below measures only this pass.
            int shown = MainApplication.getInstance().getSharedPreferences("analytics", 0).getInt("e1_inter_showed", 0);
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent()
                    .putExtra("KeyRingtone", new com.google.gson.Gson().toJson(com.welmevan.popmusic.collections.model.Ringtone.newRingtone("101", "Morning Bells", "ot/morning_bells.mp3")))
                    .putExtra("KeyPositionRingtone", 0)).setup().get();
            detail.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(detail.isFinishing());
            // Back must always finish the screen. The showed counter rises by exactly one when an
            // ad loaded (noFill false) and stays put when none did.
            assertEquals(noFill ? shown : shown + 1, MainApplication.getInstance().getSharedPreferences("analytics", 0).getInt("e1_inter_showed", 0));
        }
    }
}

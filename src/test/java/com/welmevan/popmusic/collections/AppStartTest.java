/*
 * Robolectric tests of process start-up and of the static helpers start-up relies on. They cover
 * country detection from the locale, per-region rewriting of storage URLs, per-country reading of
 * bundled data, Ringtone serialisation and HttpLoader's refusals and failover URLs. callPrivate
 * lets tests reach private static helpers through reflection. Several tests change JVM-wide or
 * static state such as the default locale or ServerConfig fields.
 */
package com.welmevan.popmusic.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.ContextInitializer;
import com.welmevan.popmusic.collections.loader.HttpLoader;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.model.Category;
import com.welmevan.popmusic.collections.model.Notify;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Matches on the name and the parameter count only, so overloads with the same count are told
     * apart by whichever getDeclaredMethods returns first. The null receiver means only static
     * methods work. An exception thrown by the target arrives wrapped in
     * InvocationTargetException.
     */
    static Object callPrivate(Class<?> type, String name, Object... args) throws Exception {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Start-up must leave the application, the settings store and the logger id in place, and copy
     * the bundled list into the cache before any config fetch.
     */
    @Test
    public void applicationStartsWithStoredSettingsWhenNoConfigSourceAnswers() throws Exception {
        MainApplication app = MainApplication.getInstance();
        assertNotNull(app);
        assertNotNull(SettingsStore.getInstance());
        assertEquals(app.getPackageName(), AppLogger.appId);
        assertTrue(new File(app.getCacheDir(), "files/topnew.d").exists());

        // Background config work has to finish before the failure count and the server fallback
        // can be checked.
        ServerConfigTaskTest.awaitBackground();
        // The final config failure is counted once in the analytics preferences, not once per
        // source tried.
        assertEquals(1, app.getSharedPreferences("analytics", Context.MODE_PRIVATE).getInt("e4_get_config_failed_final", 0));
        assertEquals(SettingsStore.getInstance().getServer(), ServerConfig.getInstance().getServer());
        assertTrue(ServerConfig.getInstance().getDefaultDomain().endsWith("/ringstorage/"));

        // Without an active server and with no delay, no timer turns full data on later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertFalse(SettingsStore.getInstance().isFullData());
    }

    @Test
    public void countryComesFromTheLanguageOrIsOT() {
        // The default locale is global to the JVM, so it is restored in finally to keep it from
        // leaking into other tests.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("vi"));
            assertEquals("VN", MainApplication.detectCountryCode());
            // The settings store reports the same country as the detector at this point.
            assertEquals("VN", SettingsStore.getInstance().getCountry());
            Locale.setDefault(new Locale("zh"));
            assertEquals("TW", MainApplication.detectCountryCode());
            Locale.setDefault(new Locale("xx"));
            assertEquals("OT", MainApplication.detectCountryCode());
        } finally {
            Locale.setDefault(saved);
        }
    }

    /**
     * For example, "FR" moves the host to eu-west-2 and the folder to configstorageeu. Lower-case
     * "vn" is still matched and goes to ap-southeast-1 with configstorageasia, while "US" leaves
     * the URL unchanged.
     */
    @Test
    public void storageUrlIsRewrittenPerRegion() throws Exception {
        String url = "https://b.s3.us-west-2.amazonaws.com/configstorage/c.json";
        assertEquals("https://b.s3.eu-west-2.amazonaws.com/configstorageeu/c.json", callPrivate(MainApplication.class, "rewriteStorageUrl", "FR", url));
        assertEquals("https://b.s3.ap-southeast-1.amazonaws.com/configstorageasia/c.json", callPrivate(MainApplication.class, "rewriteStorageUrl", "vn", url));
        assertEquals(url, callPrivate(MainApplication.class, "rewriteStorageUrl", "US", url));
    }

    /**
     * The same getters return different bundled rows depending on the country set in
     * SettingsStore.
     */
    @Test
    public void bundledDataIsReadPerCountryWithFallbacks() throws Exception {
        SettingsStore.getInstance().setCountry("VN");
        List<Ringtone> top = ContextInitializer.getTopNewRingtones();
        assertEquals(2, top.size());
        assertEquals("201", top.get(0).getId());
        assertEquals("vn/nhac_chuong_vui.mp3", top.get(0).getUrl());
        assertEquals("nhac tre", ContextInitializer.getStatistics().get(0));

        SettingsStore.getInstance().setCountry("US");
        assertEquals("101", ContextInitializer.getTopNewRingtones().get(0).getId());
        List<Category> categories = ContextInitializer.getCategories();
        assertEquals(3, categories.size());
        assertEquals("11", categories.get(0).getId());
        assertEquals("Pop", categories.get(0).getName());
        // A null argument is accepted and still yields the bundled notifications for the current
        // country.
        List<Notify> notifies = ContextInitializer.loadNotifications(null);
        assertEquals("n101", notifies.get(0).getId());

        // A country in a group falls back to the group's line before "OT".
        assertEquals("TW", callPrivate(ContextInitializer.class, "findCountryGroup", "HK"));
        // A line has the form "country: item, item", and its comma-separated items become list
        // entries, two here.
        assertEquals(2, ContextInitializer.parseCountryList("US: a, b", "US").size());
    }

    @Test
    public void ringtoneStringRoundTripsAndEqualsById() {
        // Each builder call returns the ringtone, so all fields can be set in one chain before the
        // toString and parse round trip.
        Ringtone ringtone = Ringtone.newRingtone("7", "Bell", "ot/bell.mp3").setIndex(1003).online(false).file("/x/bell.mp3").favorite(true);
        Ringtone back = Ringtone.parse(ringtone.toString());
        assertEquals("Bell", back.getName());
        assertEquals(1003, back.getIndex());
        assertFalse(back.isOnline());
        assertTrue(back.favorite());
        assertEquals("/x/bell.mp3", back.getFile());
        // Equality compares ids only, so a copy with an empty name and URL is equal.
        assertEquals(ringtone, Ringtone.newRingtone("7", "", ""));
        assertTrue(Ringtone.newRingtone("1", "", "").isOnline());
        // Input that is not JSON yields null instead of an exception.
        assertNull(Ringtone.parse("not json"));
    }

    @Test
    public void loaderRefusesEmptyAndLoopbackLinksAndRewritesFailedOnes() throws Exception {
        // An empty link and loopback hosts are refused with an empty string, and openStream gives
        // null for them.
        assertEquals("", HttpLoader.loadData(""));
        assertEquals("", HttpLoader.loadData("http://localhost/a"));
        assertEquals("", HttpLoader.loadData("http://127.0.0.1/a"));
        assertNull(HttpLoader.openStream("http://127.0.0.1/a.mp3"));

        // These are static fields, so the values stay set for later tests in the same class
        // loader.
        ServerConfig.mp3Replacement = "https://backup/ring/";
        ServerConfig.failoverBase = "https://fail/rest/";
        // The part after "/ringtonestorage/" is appended to mp3Replacement. The "/api/rest/"
        // prefix is swapped for failoverBase with "&error=true" appended. Any other URL yields "".
        assertEquals("https://backup/ring/ot/a.mp3", callPrivate(HttpLoader.class, "getFailoverUrl", "https://host/ringtonestorage/ot/a.mp3"));
        assertEquals("https://fail/rest/list?a=1&error=true", callPrivate(HttpLoader.class, "getFailoverUrl", "https://host/api/rest/list?a=1"));
        assertEquals("", callPrivate(HttpLoader.class, "getFailoverUrl", "https://host/other"));
    }
}

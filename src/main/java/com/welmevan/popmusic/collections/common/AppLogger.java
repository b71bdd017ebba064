package com.welmevan.popmusic.collections.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.model.App;
import com.welmevan.popmusic.collections.model.CommonInfo;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The app's shared helpers: the log, the page names, the app's identity in requests and the
 * stores of ringtones kept in the settings.
 */
public class AppLogger {
    private static final String TAG = "PopMusic";
    public static final String TAG_TRENDING = "topTrending";
    public static final String TAG_NEW_RINGTONE = "newringtone";
    public static final String TAG_TOP_DOWN = "topdown";
    public static final String TAG_TOP_DOWN_WORLD = "downworldwide";
    public static final int PAGE_SIZE = 40;

    public static String appId = "";
    public static CommonInfo commonInfo;
    // The last data read with the server in use; cleared when the server changes.
    public static Object cachedData;
    public static List<Ringtone> defaultRingtoneCache;
    public static List<App> moreApps = new ArrayList<>();

    public enum PageType {
        HOME, SEARCH, LEFT_MENU, REQUESTLIST, CATEGORY, DOWNLOAD, FAVORITE, TRENDINGRINGTONE,
        NEWRINGTONE, TOPDOWN, TOPDOWNWORLD, COLLECTION
    }

    /**
     * A null context means the running application.
     */
    public static void init(Context context) {
        if (context == null) {
            context = MainApplication.getInstance();
        }
        appId = context.getPackageName();
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        logDebug(message);
    }

    public static void logError(Throwable e) {
        logError(e, TAG, "");
    }

    public static void logError(Throwable e, String message) {
        logError(e, TAG, message);
    }

    public static void logError(Throwable e, String tag, String message) {
        Log.e(tag, String.valueOf(message), e);
    }

    public static void error(Throwable e, String message) {
        logError(e, message);
    }

    public static void logException(Throwable e, String message) {
        logError(e, message);
    }

    public static void logFailure(String message, Exception e) {
        logError(e, message);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static String pageName(PageType pageType) {
        return pageType.name().toLowerCase(Locale.US);
    }

    public static void onPageChanged() {
        logDebug("page " + pageName(MainApplication.getInstance().getCurrentPage()));
    }

    /**
     * The app's identity in every server request: its id and version.
     */
    public static String getAppInfo(Context context) {
        return encodeSegment(appId) + "_" + MainApplication.appVersion;
    }

    public static String getConfigKey(Context context, String key) {
        return key;
    }

    /**
     * Extra query parameters for the default-data request; none are set.
     */
    public static String getExtraParams() {
        return "";
    }

    public static String getDeviceParams(Context context) {
        return "&model=" + encodeSegment(Build.MODEL) + "&sdk=" + Build.VERSION.SDK_INT;
    }

    public static void applyDelayConfig() {
        logDebug("delay config " + SettingsStore.getInstance().getString("delay_config_key"));
    }

    public static boolean isNetworkAllowed(Context context) {
        return context != null;
    }

    /**
     * Makes the channel the notifications are shown on.
     */
    public static void onFirstOpen(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("superfunnycollection_notify_channel_v2",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static String encodeSegment(String text) {
        try {
            return URLEncoder.encode(String.valueOf(text), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. A null stream gives null.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read = inputStream.read(buffer); read != -1; read = inputStream.read(buffer)) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }

    public static File subDir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    public static void updateMoreApps(List<App> apps) {
        moreApps = apps;
    }

    /**
     * The default online ringtones the config task stored, in the order of their indexes.
     */
    public static List<Ringtone> getCachedRingtones() {
        if (defaultRingtoneCache == null || defaultRingtoneCache.isEmpty()) {
            defaultRingtoneCache = parseRingtones(SettingsStore.ofDefault(MainApplication.getInstance()).getStringSet("DEFAULT_ONLINE_CACHE_DATA"));
        }
        return new ArrayList<>(defaultRingtoneCache);
    }

    private static List<Ringtone> parseRingtones(Iterable<String> entries) {
        List<Ringtone> ringtones = new ArrayList<>();
        for (String entry : entries) {
            Ringtone ringtone = Ringtone.parse(entry);
            if (ringtone != null) {
                ringtones.add(ringtone);
            }
        }
        Collections.sort(ringtones, Comparator.comparingInt(Ringtone::getIndex));
        return ringtones;
    }
}

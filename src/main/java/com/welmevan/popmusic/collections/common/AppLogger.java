/*
 * Gathers the app's static helpers and some state shared across the process. The logging wrappers
 * all end in Log.d or Log.e, and the page-name helpers turn a PageType into its lower-case name.
 * Favourites and downloads are kept in the settings store as sets of ringtone strings, which are
 * parsed back and sorted by index; favourites are also cached in memory and written back with
 * fresh indexes. Ringtone files are saved by streaming the download URL, either to a public folder
 * before Android Q or through the media store from Q on. Counters for previews played and detail
 * screens opened are kept here too.
 */
package com.welmevan.popmusic.collections.common;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.loader.HttpLoader;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.model.App;
import com.welmevan.popmusic.collections.model.Collection;
import com.welmevan.popmusic.collections.model.CommonInfo;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.pagination.VoidCallback;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.setting.SettingType;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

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
    public static final String HASHTAG_NEW_RINGTONE = "#" + TAG_NEW_RINGTONE;
    public static final String HASHTAG_TOP_DOWN = "#" + TAG_TOP_DOWN;
    public static final String HASHTAG_DOWN_WORLDWIDE = "#" + TAG_TOP_DOWN_WORLD;
    public static final int PAGE_SIZE = 40;
    public static int defaultPageSize = 20;
    private static final String CUT_APP = "com.techpro.cutringtone";
    /**
     * Settings keys of the string sets that hold the favourites and the downloads.
     */
    private static final String FAVORITES = "favorite_ringtones";
    private static final String DOWNLOADS = "cached_data_down";

    public static String appId = "";
    public static CommonInfo commonInfo;
    // The last data read with the server in use; cleared when the server changes.
    public static Object cachedData;
    public static List<Ringtone> defaultRingtoneCache;
    public static List<App> moreApps = new ArrayList<>();
    public static boolean appRunning;
    // The more apps not yet installed, shown on the bubble.
    public static int notifyCount;
    public static int inviteCutCounter;
    public static Uri cachedUri;
    public static File cachedFile;
    public static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    public static DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Filled lazily by getFavorites and replaced by saveFavorites. releaseResources drops it, so
     * the next read parses the store again.
     */
    private static List<Ringtone> favorites;
    /**
     * Kept only in memory, so it starts at 0 in each process.
     */
    private static int playCount;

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
        // getAppInfo uses this, so init must run before any request is built; until then appId is
        // empty.
        appId = context.getPackageName();
    }

    public static void logDebug(String message) {
        // String.valueOf turns a null message into the text null instead of failing.
        Log.d(TAG, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String message) {
        logDebug(message);
    }

    public static void d(String message) {
        logDebug(message);
    }

    public static void log(String message) {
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

    public static void error(Throwable e) {
        logError(e);
    }

    public static void error(Throwable e, String message) {
        logError(e, message);
    }

    public static void logException(Throwable e) {
        logError(e);
    }

    public static void logException(Throwable e, String message) {
        logError(e, message);
    }

    public static void logFailure(String message, Exception e) {
        logError(e, message);
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, as does null.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isBlank(String text) {
        return isEmpty(text);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** Lower case, trimmed, with single spaces. */
    public static String normalizeKeyword(String keyword) {
        // For example, "  Pop   Song " becomes "pop song", and null becomes the empty string.
        return keyword == null ? "" : keyword.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    /** A search needs two characters that are not all spaces. */
    public static boolean isValidKeyword(String keyword) {
        // For example, " a " trims to one character and fails, while "ab" passes.
        return keyword != null && keyword.trim().length() >= 2;
    }

    /** Suggestions start at one character that is not a space: "#" alone lists the collections. */
    public static boolean isValidQuery(String query) {
        return !isEmpty(query);
    }

    public static String pageName(PageType pageType) {
        // For example, TRENDINGRINGTONE gives trendingringtone.
        return pageType.name().toLowerCase(Locale.US);
    }

    public static String getScreenName(PageType pageType) {
        return pageName(pageType);
    }

    public static String resolveScreenName(PageType pageType) {
        return pageName(pageType);
    }

    public static String toScreenName(PageType pageType) {
        return pageName(pageType);
    }

    public static String formatPageName(PageType pageType) {
        return pageName(pageType);
    }

    public static Typeface getRegularTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getRegularFont(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getBoldFont(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by full class name. On recent Android versions getRunningServices lists only the
        // caller's own services, which is enough for a class of this app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCutAppInstalled(Context context) {
        // A launch intent exists only for an installed package that has a launcher entry.
        return context.getPackageManager().getLaunchIntentForPackage(CUT_APP) != null;
    }

    public static boolean isActivityValid(Activity activity) {
        // Both flags are checked because a screen may be finishing or already destroyed when a
        // late callback arrives.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Tells the lists and pages whether a full-screen ad is on screen. */
    public static void setFullScreenAdShowing(Context context, boolean showing) {
        Intent intent = new Intent("changeAdsStateshowOpenAds");
        // Both extras carry the same value, for receivers that read either key.
        intent.putExtra("changeAdsStateshowOpenAds", showing);
        intent.putExtra("changeAdsStateshowOpenAdsDetail", showing);
        context.sendBroadcast(intent);
    }

    public static void setCollectionBackground(View view, int position) {
        // Even positions get item0 and odd ones get item2, so rows alternate; for example,
        // position 3 gets item2.
        view.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_collection_item0 : R.drawable.bg_collection_item2);
    }

    public static void setCollectionImage(ImageView image, int position) {
        image.setImageResource(position % 2 == 0 ? R.drawable.bg_collection_item0 : R.drawable.bg_collection_item2);
    }

    /** The detail screens opened since the last question; compared with "ad_count". */
    public static int getDetailOpenCount() {
        // Stored in the settings, unlike playCount, so it survives restarts until it is reset.
        return SettingsStore.getInstance().getInt("detail_open_count", 0);
    }

    public static void markDetailOpened() {
        // Reads the stored count, adds one and writes it back; with no stored value the first call
        // stores 1.
        SettingsStore.getInstance().putValue("detail_open_count", getDetailOpenCount() + 1);
    }

    public static void resetDetailOpenCount() {
        SettingsStore.getInstance().putValue("detail_open_count", 0);
    }

    public static void onDetailResumed() {
        // Turns the app-open ad back on when a detail screen resumes, as BaseActivity.onResume
        // does for its screens.
        MainApplication.getInstance().setAppOpenAdOnReturn(true);
    }

    /** Previews played in the lists since the page was opened; compared with "max_listen". */
    public static int getPlayCount() {
        return playCount;
    }

    public static void onPlayStarted() {
        playCount++;
    }

    public static void resetSession() {
        playCount = 0;
    }

    public static void resetDailyCounters() {
        // Clears both counters: playCount is held in memory and the detail count in the settings.
        resetSession();
        resetDetailOpenCount();
    }

    public static void onRingtoneApplied() {
        Analytics.getInstance().logEvent("e2_ringtone_applied");
    }

    public static void saveAppliedRingtone(Context context, Ringtone ringtone) {
        // Stores the ringtone's string form; the context is not used.
        SettingsStore.getInstance().putValue("applied_ringtone", ringtone.toString());
    }

    public static void logMenuOpen() {
        Analytics.getInstance().logEvent("e2_open_left_menu");
    }

    public static void releaseResources() {
        // After this, the next reads of favourites and default ringtones parse the stores again.
        defaultRingtoneCache = null;
        favorites = null;
        cachedUri = null;
        cachedFile = null;
    }

    public static void onPageChanged() {
        logDebug("page " + pageName(MainApplication.getInstance().getCurrentPage()));
    }

    /**
     * The app's identity in every server request: its id and version.
     */
    public static String getAppInfo(Context context) {
        // For example, an appId of com.example.app with appVersion 12 gives com.example.app_12,
        // with the id URL-encoded.
        return encodeSegment(appId) + "_" + MainApplication.appVersion;
    }

    public static String getConfigKey(Context context, String key) {
        // Returns the key unchanged; the context is not used.
        return key;
    }

    /**
     * Extra query parameters for the default-data request; none are set.
     */
    public static String getExtraParams() {
        return "";
    }

    public static String getDeviceParams(Context context) {
        // For example, a model named Model X on SDK 33 gives &model=Model%20X&sdk=33.
        return "&model=" + encodeSegment(Build.MODEL) + "&sdk=" + Build.VERSION.SDK_INT;
    }

    public static void applyDelayConfig() {
        logDebug("delay config " + SettingsStore.getInstance().getString("delay_config_key"));
    }

    public static boolean isNetworkAllowed(Context context) {
        // Any non-null context allows network use; nothing else is checked.
        return context != null;
    }

    /**
     * Makes the channel the notifications are shown on.
     */
    public static void onFirstOpen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Creating a channel with an id that already
            // exists updates it instead of adding a second one.
            NotificationChannel channel = new NotificationChannel("superfunnycollection_notify_channel_v2",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static String encodeSegment(String text) {
        try {
            // URLEncoder writes spaces as +, so replacing them gives %20; for example, "a b"
            // becomes "a%20b". String.valueOf turns a null text into the string null.
            return URLEncoder.encode(String.valueOf(text), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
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
            copy(inputStream, out);
            // Decoding all the bytes at once keeps a multi-byte character that was split across
            // buffer reads whole.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails.
            inputStream.close();
        }
    }

    public static File subDir(File parent, String name) {
        File dir = new File(parent, name);
        // Creates any missing parents too, and the folder is returned whether or not creation
        // succeeded.
        dir.mkdirs();
        return dir;
    }

    public static void updateMoreApps(List<App> apps) {
        moreApps = apps;
    }

    /** The more apps that are not installed; their number goes on the bubble. */
    public static List<App> filterApps(List<App> apps) {
        List<App> result = new ArrayList<>();
        PackageManager packageManager = MainApplication.getInstance().getPackageManager();
        for (App app : apps) {
            // The app id is used as a package name, and an app with a launch intent counts as
            // installed.
            if (packageManager.getLaunchIntentForPackage(app.getId()) == null) {
                result.add(app);
            }
        }
        // notifyCount is updated on every call as a side effect, including calls through
        // toAppItems.
        notifyCount = result.size();
        return result;
    }

    public static List<App> toAppItems(List<App> apps) {
        return filterApps(apps);
    }

    public static void cacheRingtones(List<Ringtone> ringtones) {
        // The cache keeps the given list object itself, while getCachedRingtones hands out copies
        // of it.
        defaultRingtoneCache = ringtones;
    }

    public static List<Ringtone> readBundledRingtones(Context context) {
        return ContextInitializer.loadTopNewRingtones(context);
    }

    /** Downloads, newest first. */
    public static List<Ringtone> getDownloadedRingtones() {
        List<Ringtone> downloads = parseRingtones(SettingsStore.getInstance().getStringSet(DOWNLOADS));
        // parseRingtones sorts by ascending index, so reversing puts the highest index first.
        Collections.reverse(downloads);
        return downloads;
    }

    public static void removeDownloaded(Context context, Ringtone ringtone) {
        Set<String> kept = new HashSet<>();
        for (String entry : SettingsStore.getInstance().getStringSet(DOWNLOADS)) {
            // Entries are compared with Ringtone.equals after parsing, so every stored entry equal
            // to the ringtone is dropped and the rest are written back.
            if (!ringtone.equals(Ringtone.parse(entry))) {
                kept.add(entry);
            }
        }
        SettingsStore.getInstance().putStringSet2(DOWNLOADS, kept);
    }

    /** The favourites, newest first; the list itself may be changed and saved back. */
    public static List<Ringtone> getFavorites(Context context) {
        if (favorites == null) {
            // Parsed once and cached, so later calls return the same list object, which
            // switchFavorite edits in place.
            favorites = parseRingtones(SettingsStore.getInstance().getStringSet(FAVORITES));
        }
        return favorites;
    }

    public static List<Ringtone> getFavoriteRingtones(Context context) {
        return getFavorites(context);
    }

    public static void saveFavorites(Context context, List<Ringtone> list) {
        Set<String> entries = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            // Each ringtone is marked as a favourite and given its list position as its index, so
            // reading back sorts the entries in the list's order.
            entries.add(list.get(i).favorite(true).setIndex(i).toString());
        }
        // The in-memory cache takes the given list, so later reads see it without parsing.
        favorites = list;
        SettingsStore.getInstance().putStringSet2(FAVORITES, entries);
    }

    public static boolean isFavorite(Context context, Ringtone ringtone) {
        return getFavorites(context).contains(ringtone);
    }

    /** Returns whether the ringtone is a favourite afterwards. */
    public static boolean switchFavorite(Context context, Ringtone ringtone) {
        List<Ringtone> list = getFavorites(context);
        // List.remove returns true when the ringtone was present, so a present one is removed and
        // stops being a favourite. An absent one is added at the front and saved with index 0.
        boolean favorite = !list.remove(ringtone);
        if (favorite) {
            list.add(0, ringtone);
        }
        ringtone.favorite(favorite);
        saveFavorites(context, list);
        return favorite;
    }

    /** Downloads, favourites, the home list and the bundled lists, each ringtone once. */
    public static List<Ringtone> getLocalRingtones(Context context) {
        // The LinkedHashSet keeps the first equal ringtone in insertion order, so a downloaded
        // copy wins over the same ringtone in favourites or the bundled lists.
        Set<Ringtone> local = new LinkedHashSet<>(getDownloadedRingtones());
        local.addAll(getFavorites(context));
        if (defaultRingtoneCache != null) {
            local.addAll(defaultRingtoneCache);
        }
        local.addAll(ContextInitializer.loadTopNewRingtones(context));
        local.addAll(ContextInitializer.loadTopDownRingtones(context));
        return new ArrayList<>(local);
    }

    /** Marks server results that are downloaded or favourites, as the local stores say. */
    public static void prepareRingtones(List<Ringtone> ringtones) {
        List<Ringtone> downloads = getDownloadedRingtones();
        Context context = MainApplication.getInstance();
        for (Ringtone ringtone : ringtones) {
            // indexOf uses Ringtone.equals, so a server result matches its downloaded copy and
            // takes over that copy's local file.
            int index = downloads.indexOf(ringtone);
            if (index >= 0) {
                ringtone.online(false).file(downloads.get(index).getFile());
            }
            ringtone.favorite(isFavorite(context, ringtone));
        }
    }

    /** Before Android Q: saves the ringtone under the public folder of its type; null without storage permission. */
    public static File prepareRingtoneFile(Context context, Ringtone ringtone, SettingType type) throws Exception {
        // A downloaded ringtone whose file still exists is used as it is, with no permission check
        // or network access.
        if (!ringtone.isOnline() && new File(ringtone.getFile()).exists()) {
            return new File(ringtone.getFile());
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Any other type, including ringtone, goes to the Ringtones folder.
        String folder = type == SettingType.NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == SettingType.ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        // subDir with an empty name resolves to the public folder itself and creates it if it is
        // missing.
        File file = new File(subDir(Environment.getExternalStoragePublicDirectory(folder), ""), fileName(ringtone));
        // try-with-resources closes both streams, also when copying fails.
        try (InputStream in = HttpLoader.openStream(downloadUrl(ringtone)); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            cachedFile = file;
            return file;
        } catch (Exception e) {
            logError(e, "prepareRingtoneFile");
            // Rethrown after logging, so the caller handles the failure.
            throw e;
        }
    }

    /**
     * From Android Q: saves the ringtone through the media store and returns its Uri, which becomes
     * its file. A downloaded ringtone gives the Uri it was saved under.
     */
    public static Uri getMediaUri(Context context, Ringtone ringtone) throws Exception {
        // Only a ringtone that is not online and is already stored as a content Uri is reused; any
        // other ringtone is inserted again.
        if (!ringtone.isOnline() && ringtone.getFile().startsWith("content://")) {
            return Uri.parse(ringtone.getFile());
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName(ringtone));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        // The entry is flagged as ringtone, notification and alarm at once, so one saved file
        // serves every sound type.
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (InputStream in = HttpLoader.openStream(downloadUrl(ringtone)); OutputStream out = resolver.openOutputStream(uri)) {
                copy(in, out);
            }
            // The ringtone now points at the Uri; later calls reuse it only once isOnline is
            // false.
            ringtone.file(uri.toString());
            cachedUri = uri;
            return uri;
        } catch (Exception e) {
            logError(e, "getMediaUri");
            if (uri != null) {
                // On failure the partly made media entry is deleted, so no empty entry stays in
                // the store.
                resolver.delete(uri, null, null);
            }
            throw e;
        }
    }

    public static Uri getRingtoneUri(Context context, Ringtone ringtone) {
        return Uri.parse(ringtone.getFile());
    }

    public static void deleteRingtoneFile(Context context, String path, VoidCallback callback) {
        if (!isEmpty(path)) {
            if (path.startsWith("content://")) {
                context.getContentResolver().delete(Uri.parse(path), null, null);
            } else {
                new File(path).delete();
            }
        }
        // The callback runs even when the path is empty and nothing was deleted.
        callback.onDone();
    }

    private static String downloadUrl(Ringtone ringtone) {
        return ServerConfig.getInstance().downloadRequest().createWithId(ringtone.getUrl()).build();
    }

    private static String fileName(Ringtone ringtone) {
        // Removes every character except letters, digits, space, underscore and hyphen, and the id
        // keeps names distinct; for example, "Hey! Song" with id 7 gives "Hey Song_7.mp3".
        return ringtone.getName().replaceAll("[^A-Za-z0-9 _-]", "").trim() + "_" + ringtone.getId() + ".mp3";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        if (in == null) {
            // A null input becomes an IOException, so callers handle it like any other read
            // failure.
            throw new IOException("no stream");
        }
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1 at the end of the stream, writing only the
        // bytes actually read.
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }

    /** Sorts collections by their index. */
    public static class CollectionComparator implements Comparator<Collection> {
        @Override
        public int compare(Collection a, Collection b) {
            // Integer.compare avoids the overflow that subtracting two indexes could cause.
            return Integer.compare(a.getIndex(), b.getIndex());
        }
    }

    /**
     * The default online ringtones the config task stored, in the order of their indexes.
     */
    public static List<Ringtone> getCachedRingtones() {
        if (defaultRingtoneCache == null || defaultRingtoneCache.isEmpty()) {
            // Refilled from the default settings store whenever the cache is null or empty, so an
            // empty cache is retried on each call.
            defaultRingtoneCache = parseRingtones(SettingsStore.ofDefault(MainApplication.getInstance()).getStringSet("DEFAULT_ONLINE_CACHE_DATA"));
        }
        // Returns a copy, so callers can change it without touching the cache.
        return new ArrayList<>(defaultRingtoneCache);
    }

    private static List<Ringtone> parseRingtones(Iterable<String> entries) {
        List<Ringtone> ringtones = new ArrayList<>();
        for (String entry : entries) {
            Ringtone ringtone = Ringtone.parse(entry);
            // Entries that fail to parse are skipped.
            if (ringtone != null) {
                ringtones.add(ringtone);
            }
        }
        // Sorted by ascending index. The sort is stable, so equal indexes keep the order in which
        // the entries were read.
        Collections.sort(ringtones, Comparator.comparingInt(Ringtone::getIndex));
        return ringtones;
    }
}

/*
 * Extracts a zip bundled as a raw resource into a "files" folder under the cache directory, then
 * reads its text files line by line and picks the lines that match the country stored in
 * SettingsStore. Category and ringtone loaders take the first line that starts with the country
 * code, falling back to the last "OT:" line. Notification loaders parse JSON lines that mention
 * the country, then its neighbour group, then "OT". Extraction must run before any loader, since
 * readDataLines logs a missing file and returns an empty list. Loaders given a null context use
 * the application context.
 */
package com.welmevan.popmusic.collections.common;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.model.Category;
import com.welmevan.popmusic.collections.model.Notify;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ContextInitializer {

    private static String logTag = "DefaultDataManager";
    /**
     * Chunk size in bytes for copying each zip entry to disk in unzipData.
     */
    private static int bufferSize = 2048;
    /**
     * Maps a group code to a comma-wrapped list of member codes. findCountryGroup searches the
     * values with contains, so a listed code falls back to its key's notifications.
     */
    private static Map<String, String> countryNeighbors = new HashMap();

    static {
        countryNeighbors.put("TW", ",CN,HK,");
        countryNeighbors.put("TP", ",BR,AO,");
        countryNeighbors.put("ES", ",AR,CO,CR,MX,PA,UY,EC,");
        countryNeighbors.put("NL", ",BE,");
    }

    /**
     * Splits the text on ";" into items and each item on "|" into fields. Only items with exactly
     * two fields become categories, so "A|B;C;D|E|F" yields one category, built from A and B.
     */
    private static List<Category> parseCategories(String entries) {
        List<Category> categories = new ArrayList<>();
        for (String item : entries.split(";")) {
            String[] parts = item.replace("|", ";").split(";");
            if (parts.length == 2) {
                categories.add(Category.newCategory(parts[0], parts[1]));
            }
        }
        return categories;
    }

    /**
     * Splits the same way as parseCategories but keeps only items with exactly three fields, so
     * "A|B|C;D|E" yields one ringtone.
     */
    private static List<Ringtone> parseRingtones(String entries) {
        List<Ringtone> ringtones = new ArrayList<>();
        for (String item : entries.split(";")) {
            String[] parts = item.replace("|", ";").split(";");
            if (parts.length == 3) {
                ringtones.add(Ringtone.newRingtone(parts[0], parts[1], parts[2]));
            }
        }
        return ringtones;
    }

    /**
     * Removes every "countryCode:" occurrence, then splits on commas and trims: "US: x, y" with "US"
     * gives ["x", "y"]. An empty string gives a list holding one empty string.
     */
    public static List<String> parseCountryList(String line, String countryCode) {
        List<String> items = new ArrayList<>();
        for (String item : line.replace(countryCode + ":", "").split(",")) {
            items.add(item.trim());
        }
        return items;
    }

    /**
     * Returns the key whose value list contains the code, so "MX" gives "ES" and "CN" gives "TW".
     * A code found in no list comes back unchanged, and loadNotifies uses that to skip its group
     * pass.
     */
    private static String findCountryGroup(String countryCode) {
        for (Map.Entry<String, String> group : countryNeighbors.entrySet()) {
            if (group.getValue().contains(countryCode)) {
                return group.getKey();
            }
        }
        return countryCode;
    }

    /**
     * Only topnew.d is checked as a marker. If it exists, nothing is extracted again, even when
     * other data files are missing.
     */
    public static void ensureDataExtracted(Context context) {
        File file = new File(AppLogger.subDir(context.getCacheDir(), "files"), "topnew.d");
        if (!file.exists()) {
            unzipData(context);
        }
    }

    /**
     * Reads collection.d with the same country, group and "OT" fallback as notifications. It
     * returns the first match, or null when no line matches or the file cannot be read.
     */
    public static Notify getDefaultNotify(Context context) {
        List<Notify> notifies = loadNotifies(context, "collection.d");
        if (!notifies.isEmpty()) {
            return notifies.get(0);
        }
        return null;
    }

    public static List<Category> getCategories() {
        return loadCategories(null);
    }

    /**
     * Each "OT:" line replaces the fallback, so the last one seen wins when no country line is
     * found. A line starting with the country code returns at once, even if an "OT:" line follows
     * it.
     */
    private static List<Category> loadCategories(Context context) {
        String country = SettingsStore.getInstance().getCountry().toUpperCase();
        List<String> lines = readDataLines(context, "categories.d");
        List<Category> list = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("OT:")) {
                list = parseCategories(line.replace("OT:", ""));
            }
            if (line.startsWith(country)) {
                return parseCategories(line.replace(country + ":", ""));
            }
        }
        return list;
    }

    /**
     * Any exception, such as a missing file, is logged and becomes an empty list, so callers get
     * no data instead of an error.
     */
    private static List<String> readDataLines(Context context, String fileName) {
        try {
            if (context == null) {
                context = MainApplication.getInstance().getApplicationContext();
            }
            File filesDir = AppLogger.subDir(context.getCacheDir(), "files");
            File file = new File(filesDir, fileName);
            // Files.readAllLines needs API 26, so older devices stream the file through
            // readStreamLines. Both paths decode with the platform default charset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Files.readAllLines(file.toPath(), Charset.defaultCharset());
            }
            return readStreamLines(new FileInputStream(file));
        } catch (Exception e) {
            AppLogger.logError(e, logTag, "loadDefaultData Error: " + fileName);
            return new ArrayList();
        }
    }

    public static List<String> getStatistics() {
        return loadStatistics(null);
    }

    /**
     * fallback carries the payload of the last "OT:" line, already stripped of its prefix, and a
     * country line returns immediately. With neither line present, the result is a single empty
     * string.
     */
    public static List<String> loadStatistics(Context context) {
        String country = SettingsStore.getInstance().getCountry().toUpperCase();
        String fallback = "";
        for (String line : readDataLines(context, "statistic.d")) {
            if (line.startsWith("OT:")) {
                fallback = line.replace("OT:", "");
            }
            if (line.startsWith(country)) {
                return parseCountryList(line, country);
            }
        }
        return parseCountryList(fallback, "OT");
    }

    public static List<Notify> loadNotifications(Context context) {
        return loadNotifies(context, "notification.d");
    }

    /**
     * Each pass reuses the lines read once. For country "MX" it tries lines containing "\"MX\"",
     * then "\"ES\"", then "\"OT\"". A country with no group skips the middle pass.
     */
    private static List<Notify> loadNotifies(Context context, String fileName) {
        String country = SettingsStore.getInstance().getCountry().toUpperCase();
        String countryGroup = findCountryGroup(country);
        List<String> lines = readDataLines(context, fileName);
        List<Notify> notifies = parseNotifies(country, lines);
        if (notifies.isEmpty() && !countryGroup.equals(country)) {
            notifies = parseNotifies(countryGroup, lines);
        }
        if (notifies.isEmpty()) {
            return parseNotifies("OT", lines);
        }
        return notifies;
    }

    /**
     * Uses the same country-or-last-"OT:" selection as loadCategories, but with three-field
     * ringtone entries. str is the data file name.
     */
    private static List<Ringtone> loadRingtones(Context context, String str) {
        String country = SettingsStore.getInstance().getCountry().toUpperCase();
        List<Ringtone> list = new ArrayList<>();
        for (String line : readDataLines(context, str)) {
            if (line.startsWith("OT:")) {
                list = parseRingtones(line.replace("OT:", ""));
            }
            if (line.startsWith(country)) {
                return parseRingtones(line.replace(country + ":", ""));
            }
        }
        return list;
    }

    public static List<Ringtone> getTopDownRingtones() {
        return loadTopDownRingtones(null);
    }

    public static List<Ringtone> loadTopDownRingtones(Context context) {
        return loadRingtones(context, "topdown.d");
    }

    public static List<Ringtone> getTopNewRingtones() {
        return loadTopNewRingtones(null);
    }

    public static List<Ringtone> loadTopNewRingtones(Context context) {
        return loadRingtones(context, "topnew.d");
    }

    /**
     * Matches the quoted code anywhere in the line, not in one particular JSON field, and parses
     * each matching line whole with a new Gson. A malformed matching line makes Gson throw, and
     * nothing here catches that.
     */
    private static List<Notify> parseNotifies(String countryCode, List<String> lines) {
        List<Notify> notifies = new ArrayList<>();
        for (String line : lines) {
            if (line.contains("\"" + countryCode + "\"")) {
                notifies.add(new Gson().fromJson(line, Notify.getFlType()));
            }
        }
        return notifies;
    }

    /**
     * Returns an empty list for a null stream and closes the stream on every path. An IOException
     * during reading is logged, and the lines read so far are returned. Any other throwable is
     * rethrown after the stream is closed.
     */
    public static List<String> readStreamLines(InputStream inputStream) {
        if (inputStream == null) {
            return new ArrayList();
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        List<String> lines = new ArrayList<>();
        try {
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                lines.add(line);
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                AppLogger.logError(e);
            }
            return lines;
        } catch (IOException e) {
            AppLogger.logError(e);
            try {
                inputStream.close();
            } catch (IOException closeError) {
                AppLogger.logError(closeError);
            }
        } catch (Throwable th) {
            try {
                inputStream.close();
            } catch (IOException closeError) {
                AppLogger.logError(closeError);
            }
            throw th;
        }
        return lines;
    }

    /**
     * Copies each entry of the raw zip resource into the files folder, overwriting files that
     * already exist. An entry whose canonical path does not begin with the folder's canonical path
     * raises SecurityException. Like any other error, that exception is logged and stops
     * extraction, and entries already written stay on disk.
     */
    public static void unzipData(Context context) {
        InputStream inputStream = null;
        try {
            File subDir = AppLogger.subDir(context.getCacheDir(), "files");
            inputStream = context.getResources().openRawResource(R.raw.data);
            String canonicalPath = subDir.getCanonicalPath();
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            while (true) {
                ZipEntry entry = zipInputStream.getNextEntry();
                if (entry != null) {
                    String name = entry.getName();
                    File file = new File(canonicalPath, name);
                    if (!file.getCanonicalPath().startsWith(canonicalPath)) {
                        throw new SecurityException("FileZip Invalid");
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    byte[] buffer = new byte[bufferSize];
                    while (true) {
                        int read = zipInputStream.read(buffer, 0, bufferSize);
                        if (read == -1) {
                            break;
                        }
                        bufferedOutputStream.write(buffer, 0, read);
                    }
                    // Closing the buffered stream flushes its remaining bytes into the file before
                    // the next entry is read.
                    zipInputStream.closeEntry();
                    bufferedOutputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } else {
                    zipInputStream.close();
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e, logTag, "unzipDataFile Error");
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    AppLogger.logError(e2, logTag, "unzipDataFile Error");
                }
            }
        }
    }
}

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

/**
 * Serves country-specific default data from files unzipped out of R.raw.data into the cache
 * "files" directory. Lookups try the user's country code first and fall back to the "OT" entry.
 */
public class ContextInitializer {

    private static String logTag = "DefaultDataManager";
    private static int bufferSize = 2048;
    /**
     * Maps a group code to a comma-wrapped list of member codes. findCountryGroup uses it to
     * choose a fallback for countries without their own entry.
     */
    private static Map<String, String> countryNeighbors = new HashMap();

    static {
        countryNeighbors.put("TW", ",CN,HK,");
        countryNeighbors.put("TP", ",BR,AO,");
        countryNeighbors.put("ES", ",AR,CO,CR,MX,PA,UY,EC,");
        countryNeighbors.put("NL", ",BE,");
    }

    /**
     * Input like "Pop|p1;Rock|r1" gives two categories. An item without exactly two "|"-separated
     * parts is dropped, for example "Jazz", "a|" or "a|b|c".
     */
    private static List<Category> parseCategories(String str) {
        ArrayList arrayList = new ArrayList();
        for (String split : str.split(";")) {
            String[] split2 = split.replace("|", ";").split(";");
            if (split2.length == 2) {
                arrayList.add(Category.newCategory(split2[0], split2[1]));
            }
        }
        return arrayList;
    }

    /**
     * Uses the same format as parseCategories but needs three parts per item, so "a|b|c;d|e"
     * yields one ringtone.
     */
    private static List<Ringtone> parseRingtones(String str) {
        ArrayList arrayList = new ArrayList();
        for (String split : str.split(";")) {
            String[] split2 = split.replace("|", ";").split(";");
            if (split2.length == 3) {
                arrayList.add(Ringtone.newRingtone(split2[0], split2[1], split2[2]));
            }
        }
        return arrayList;
    }

    /**
     * Removes every "str2:" occurrence, then splits on commas and trims: "US: x, y" with "US"
     * gives ["x", "y"]. An empty string gives a list holding one empty string.
     */
    public static List<String> parseCountryList(String str, String str2) {
        ArrayList arrayList = new ArrayList();
        for (String add : str.replace(str2 + ":", "").split(",")) {
            arrayList.add(add.trim());
        }
        return arrayList;
    }

    /**
     * Matches by substring against the member lists, so "HK" returns "TW". A code found in no list
     * is returned unchanged. If a code sat in two lists, HashMap iteration order would decide the
     * result.
     */
    private static String findCountryGroup(String str) {
        for (Map.Entry next : countryNeighbors.entrySet()) {
            if (next.getValue().toString().contains(str)) {
                return next.getKey().toString();
            }
        }
        return str;
    }

    /**
     * Only topnew.d is checked as the sign that extraction has run. While it is missing, every
     * call unzips the whole archive again.
     */
    public static void ensureDataExtracted(Context context) {
        File file = new File(AppLogger.subDir(context.getCacheDir(), "files"), "topnew.d");
        if (!file.exists()) {
            unzipData(context);
        }
    }

    /**
     * Fallback order is the exact country, then its group, then "OT". Returns the first match, or
     * null when nothing matches.
     */
    public static Notify getDefaultNotify(Context context) {
        String upperCase = SettingsStore.getInstance().getCountry().toUpperCase();
        String countryGroup = findCountryGroup(upperCase);
        List<String> readDataLines = readDataLines(context, "collection.d");
        List<Notify> parseNotifies = parseNotifies(upperCase, readDataLines);
        if (parseNotifies.isEmpty() && !countryGroup.equals(upperCase)) {
            parseNotifies = parseNotifies(countryGroup, readDataLines);
        }
        if (parseNotifies.isEmpty()) {
            parseNotifies = parseNotifies("OT", readDataLines);
        }
        if (!parseNotifies.isEmpty()) {
            return parseNotifies.get(0);
        }
        return null;
    }

    public static List<Category> getCategories() {
        return loadCategories(null);
    }

    /**
     * A country line returns at once; otherwise the last "OT:" line seen wins. Matching uses
     * startsWith without the colon, and replace strips every occurrence of the prefix, not just
     * the leading one.
     */
    private static List<Category> loadCategories(Context context) {
        String upperCase = SettingsStore.getInstance().getCountry().toUpperCase();
        List<String> readDataLines = readDataLines(context, "categories.d");
        List<Category> list = new ArrayList<>();
        for (String next : readDataLines) {
            if (next.startsWith("OT:")) {
                list = parseCategories(next.replace("OT:", ""));
            }
            if (next.startsWith(upperCase)) {
                return parseCategories(next.replace(upperCase + ":", ""));
            }
        }
        return list;
    }

    /**
     * A null context falls back to the application context. Any failure, such as a missing file,
     * is logged and yields an empty list, so callers never see an exception.
     */
    private static List<String> readDataLines(Context context, String str) {
        try {
            if (context == null) {
                context = MainApplication.getInstance().getApplicationContext();
            }
            File subDir = AppLogger.subDir(context.getCacheDir(), "files");
            File file = new File(subDir, str);
            if (Build.VERSION.SDK_INT >= 26) {
                return Files.readAllLines(file.toPath(), Charset.defaultCharset());
            }
            // readStreamLines closes this stream.
            return readStreamLines(new FileInputStream(file));
        } catch (Exception e) {
            AppLogger.logError(e, logTag, "loadDefaultData Error: " + str);
            return new ArrayList();
        }
    }

    public static List<String> getStatistics() {
        return loadStatistics(null);
    }

    /**
     * str2 carries the payload of the last "OT:" line, already stripped of its prefix, and a
     * country line returns immediately. With neither line present, the result is a single empty
     * string.
     */
    public static List<String> loadStatistics(Context context) {
        String str;
        String upperCase = SettingsStore.getInstance().getCountry().toUpperCase();
        String str2 = "";
        for (String next : readDataLines(context, "statistic.d")) {
            if (next.startsWith("OT:")) {
                str = next.replace("OT:", "");
            } else {
                str = str2;
            }
            if (next.startsWith(upperCase)) {
                return parseCountryList(next, upperCase);
            }
            str2 = str;
        }
        return parseCountryList(str2, "OT");
    }

    /**
     * Uses the same fallback as getDefaultNotify but returns every match, so the list can be
     * empty.
     */
    public static List<Notify> loadNotifications(Context context) {
        String upperCase = SettingsStore.getInstance().getCountry().toUpperCase();
        String findCountryGroup = findCountryGroup(upperCase);
        List<String> readDataLines = readDataLines(context, "notification.d");
        List<Notify> parseNotifies = parseNotifies(upperCase, readDataLines);
        if (parseNotifies.isEmpty() && !findCountryGroup.equals(upperCase)) {
            parseNotifies = parseNotifies(findCountryGroup, readDataLines);
        }
        if (parseNotifies.isEmpty()) {
            return parseNotifies("OT", readDataLines);
        }
        return parseNotifies;
    }

    private static List<Ringtone> loadRingtones(Context context, String str) {
        String upperCase = SettingsStore.getInstance().getCountry().toUpperCase();
        List<Ringtone> list = new ArrayList<>();
        for (String next : readDataLines(context, str)) {
            if (next.startsWith("OT:")) {
                list = parseRingtones(next.replace("OT:", ""));
            }
            if (next.startsWith(upperCase)) {
                return parseRingtones(next.replace(upperCase + ":", ""));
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
     * Matches when the quoted code, such as "\"US\"", appears anywhere in the JSON line, so any
     * field holding exactly that string counts. A matching line that is not valid JSON throws out
     * of this method.
     */
    private static List<Notify> parseNotifies(String str, List<String> list) {
        ArrayList arrayList = new ArrayList();
        for (String next : list) {
            if (next.contains("\"" + str + "\"")) {
                arrayList.add((Notify) new Gson().fromJson(next, Notify.getFlType()));
            }
        }
        return arrayList;
    }

    /**
     * If an IOException interrupts reading, returns the lines read so far. The input stream is
     * closed on every path.
     */
    public static List<String> readStreamLines(InputStream inputStream) {
        if (inputStream == null) {
            return new ArrayList();
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        ArrayList arrayList = new ArrayList();
        try {
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                arrayList.add(readLine);
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                AppLogger.logError(e);
            }
            return arrayList;
        } catch (IOException e2) {
            AppLogger.logError(e2);
            try {
                inputStream.close();
            } catch (IOException e3) {
                AppLogger.logError(e3);
            }
        } catch (Throwable th) {
            try {
                inputStream.close();
            } catch (IOException e3) {
                AppLogger.logError(e3);
            }
            throw th;
        }
        return arrayList;
    }

    /**
     * Extracts every entry of R.raw.data into the cache "files" directory, overwriting existing
     * files. Any error stops extraction and is only logged, including an entry whose path resolves
     * outside that directory. Files already written stay.
     */
    public static void unzipData(Context context) {
        InputStream inputStream = null;
        try {
            File subDir = AppLogger.subDir(context.getCacheDir(), "files");
            inputStream = context.getResources().openRawResource(R.raw.data);
            String canonicalPath = subDir.getCanonicalPath();
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry != null) {
                    String name = nextEntry.getName();
                    // The archive must be flat: no parent directories are created, so an entry
                    // inside a subfolder fails the extraction.
                    File file = new File(canonicalPath, name);
                    if (!file.getCanonicalPath().startsWith(canonicalPath)) {
                        throw new SecurityException("FileZip Invalid");
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    byte[] bArr = new byte[bufferSize];
                    while (true) {
                        int read = zipInputStream.read(bArr, 0, bufferSize);
                        if (read == -1) {
                            break;
                        }
                        bufferedOutputStream.write(bArr, 0, read);
                    }
                    zipInputStream.closeEntry();
                    bufferedOutputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } else {
                    // Closing the zip stream also closes the raw resource stream it wraps.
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

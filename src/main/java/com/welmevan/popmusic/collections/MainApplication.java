/*
 * Starts the app process: it sets up the device id, settings, analytics and the messaging token,
 * then runs a background task that resolves the user's country, loads the common config through a
 * chain of fallback sources, and applies it. Applying it fills the shared SettingsStore,
 * ServerConfig and AppLogger state and, when needed, refreshes the cached default ringtone list
 * and broadcasts "UpdateListView". For countries on the config's delay list, the background task
 * finishes by starting a timer that switches the store to full data later. Separately, a
 * main-thread handler counts minutes of use up to ten, and plain flags hold UI state for other
 * screens. SettingsStore.createInstance must run in onCreate before anything that calls
 * SettingsStore.getInstance.
 */
package com.welmevan.popmusic.collections;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.firebase.SecurityToken;
import com.google.gson.Gson;
import com.google.firebase.installations.g_2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.ConfigApplier;
import com.welmevan.popmusic.collections.common.ContextInitializer;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.loader.HttpLoader;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.model.Collection;
import com.welmevan.popmusic.collections.model.CommonInfo;
import com.welmevan.popmusic.collections.model.JsonSetting;
import com.welmevan.popmusic.collections.model.Ring;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.model.Settings;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.service.OriginStorageManager;
import com.welmevan.popmusic.collections.tracking.Analytics;
import com.welmevan.popmusic.collections.tracking.Bootstrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Application subclass; its static instance, deviceId and the shared static config state are
 * filled in during onCreate.
 */
public class MainApplication extends androidx.multidex.MultiDexApplication {
    public static String appVersion = "1.0.0";
    /**
     * Replaced in onCreate with the Android id plus an SDK suffix, so this initial value only
     * holds before onCreate runs.
     */
    public static String deviceId = "08A3885D9463AE365B56C859AF40041A";
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MainApplication instance;
    /**
     * Locale tags in language_COUNTRY form; detectCountryCode takes the first one whose text
     * starts with the device language, so list order decides ties.
     */
    private static final List<String> supportedLocales = Arrays.asList("ar_SA,az_AZ,bg_BG,cs_CZ,da_DK,de_DE,el_GR,es_ES,fa_IR,fi_FI,fr_FR,hr_HR,hu_HU,in_ID,it_IT,iw_IL,ja_JP,ko_KR,lt_LT,lv_LV,mr_IN,ms_MY,nl_NL,pl_PL,pt_BR,ro_RO,ru_RU,sk_SK,sr_RS,sv_SE,th_TH,tr_TR,uk_UA,vi_VN,zh_TW,cn_TW,hk_TW".split(","));
    private static boolean DEBUG = false;
    private boolean adsEnabled;
    private AppLogger.PageType currentPage;
    /**
     * When true, the config task refetches the default ringtone data even if a cache exists, loads
     * the content lists, and broadcasts after the delayed full-data timer.
     */
    private boolean forceRefresh;
    /**
     * Bound to the main looper, so usageTask always runs on the main thread.
     */
    private final Handler handler;
    private boolean appOpenAdOnReturn;
    private boolean pendingSync;
    private boolean premium;
    /**
     * Counts from 0 to 10; onUsageTick stops rescheduling itself once it reaches 10.
     */
    private int usageMinutes;
    private final Runnable usageTask;

    public MainApplication() {
        this.forceRefresh = false;
        this.adsEnabled = false;
        this.pendingSync = false;
        this.appOpenAdOnReturn = true;
        this.premium = false;
        this.usageMinutes = 0;
        this.currentPage = AppLogger.PageType.HOME;
        this.handler = new Handler(Looper.getMainLooper());
        // Stored once so that postDelayed and removeCallbacks refer to the same Runnable object;
        // removeCallbacks only matches that object.
        this.usageTask = () -> MainApplication.this.onUsageTick();
    }

    /**
     * Resolves the country, applies the given config to the stores, and refreshes the default
     * ringtone cache when it is empty or a refresh is forced. It returns false on every path, so
     * ConfigLoadTask's result is always false.
     */
    public static synchronized boolean applyCommonInfo(MainApplication mainApplication, CommonInfo commonInfo, InputStream inputStream) {
        FileOutputStream fos = null;
        try {
            if (DEBUG) {
                fos = new FileOutputStream(new File("fileName"));
            }
        } catch (Exception e) {
            AppLogger.logError(e, "checkBuild Error: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    AppLogger.logError(e, "checkBuild Close Error: " + e.getMessage());
                }
            }
        }
        OutputStreamWriter osw = null;
        try {
            if (DEBUG) {
                osw = new OutputStreamWriter(System.out);
            }
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                reader.readLine();
            } catch (IOException e) {
                AppLogger.logError(e, "Exception");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLogger.logError(e, "Exception");
                }
            }
        }
        // The class lock makes concurrent calls apply config and write settings one at a time.
        synchronized (MainApplication.class) {
            SettingsStore settingsStore = SettingsStore.getInstance();
            String countryCode = settingsStore.getCountry();
            // Asks the country URL only when the stored country is "OT", with no locale fallback,
            // so an unresolved lookup stays "OT".
            String origin = fetchCountryCode(ServerConfig.countryUrl, countryCode, false);
            if ("OT".equalsIgnoreCase(origin)) {
                // Second attempt using the config's own country URL; this one falls back to the
                // device locale, so it can still return "OT" only when no supported locale
                // matches.
                origin = resolveCountry(commonInfo.getCountryCodeURL(), "OT");
            }
            String delay = commonInfo.getDelayCountries();
            // Substring match on the raw list, e.g. delay "us,gb" with origin "GB" lowercases to
            // "gb" and matches, which marks the task for the delayed full-data timer.
            if (!delay.isEmpty() && delay.toLowerCase().contains(origin.toLowerCase())) {
                ConfigLoadTask.delayActive = true;
            }
            // Full data is granted at once only when the country is not delayed, full data is not
            // already set, and the config marks the server active.
            if (!ConfigLoadTask.delayActive && !settingsStore.isFullData() && commonInfo.isActiveServer()) {
                settingsStore.putValue("getfulldata", Boolean.TRUE);
            }
            if (commonInfo.getIfbCountries().toLowerCase().contains(origin.toLowerCase())) {
                settingsStore.putValue("STYLE_ADS", "only_admob");
            }
            // Runs after the getfulldata and STYLE_ADS writes, so the server read on the next line
            // reflects them.
            settingsStore.reset();
            commonInfo.setServer(settingsStore.getServer());
            AppLogger.commonInfo = commonInfo;
            ServerConfig.create(commonInfo, Locale.getDefault().getLanguage(), origin);
            // A fixed old fallback, so a config with any later lastUpdate counts as newer on a
            // fresh install.
            Long lastUpdate = settingsStore.getLong("setting_last_update", 1457836462781L);
            String defaultPageId = settingsStore.getStringOrDefault("defaultPageId", "0");
            long firstOpen = settingsStore.getLong("FirstOpenTime", System.currentTimeMillis());
            // An install counts as new for one hour after FirstOpenTime. When FirstOpenTime is
            // unset, the fallback is now, so the install counts as new.
            boolean isNewInstall = System.currentTimeMillis() - firstOpen <= DateUtils.HOUR_IN_MILLIS;
            Set<String> cachedSet = SettingsStore.ofDefault(mainApplication.getApplicationContext()).getStringSet("DEFAULT_ONLINE_CACHE_DATA");
            boolean isEmptyCache = cachedSet == null || cachedSet.isEmpty();
            // The cached set is reused unless it is empty or a refresh is forced; even then a
            // fetch happens only when the config's lastUpdate is newer than the stored one or is
            // 0.
            if (isEmptyCache || mainApplication.forceRefresh) {
                if (commonInfo.getLastUpdate() > lastUpdate || commonInfo.getLastUpdate() == 0) {
                    String response = "";
                    try {
                        if (!AppLogger.isEmpty(commonInfo.getUrlDefaultInfo())) {
                            String extraParams = AppLogger.getExtraParams();
                            // Device params are appended only when extra params exist; otherwise
                            // the query adds nothing.
                            String query = TextUtils.isEmpty(extraParams) ? "" : extraParams.concat(AppLogger.getDeviceParams(mainApplication));
                            // Builds, for example,
                            // "?country=DE&page=0&config=true&firstopen=true", then the extra and
                            // device params, then "&appid=" plus the app id.
                            String requestUrl = commonInfo.getUrlDefaultInfo().concat("?country=").concat(origin).concat("&page=").concat(defaultPageId).concat("&config=true").concat("&firstopen=").concat(isNewInstall ? "true" : "false").concat(query).concat("&appid=").concat(AppLogger.appId);
                            response = HttpLoader.getData(requestUrl);
                        }
                        // Fallbacks run only when the cache is empty; a forced refresh with a
                        // filled cache keeps the old data if the primary URL gave nothing.
                        if (AppLogger.isEmpty(response) && isEmptyCache) {
                            if (commonInfo.isSupportS3Default()) {
                                response = HttpLoader.getData(rewriteStorageUrl(origin, ServerConfig.defaultDataUrl));
                            } else {
                                // Remote config is read only after a successful fetch; otherwise,
                                // or if its value is empty, the regional storage URL is tried.
                                if (FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS) {
                                    response = FirebaseRemoteConfig.getInstance().getString(AppLogger.getConfigKey(mainApplication.getApplicationContext(), "default_data"));
                                }
                                if (AppLogger.isEmpty(response)) {
                                    response = HttpLoader.getData(rewriteStorageUrl(origin, ServerConfig.defaultDataUrl));
                                }
                            }
                        }
                        if (!AppLogger.isEmpty(response)) {
                            // The country's own entry wins; the "ot" entry is the fallback
                            Settings otSettings = new Settings(origin);
                            Settings countrySettings = otSettings;
                            boolean found = false;
                            // defaultPageId takes the page id of the last matching entry in list
                            // order, so entries [DE, ot] for origin DE leave the ot page id, while
                            // [ot, DE] leave DE's.
                            for (Settings item : ((JsonSetting) new Gson().fromJson(response, JsonSetting.getType())).getServerInfo()) {
                                if (item.getCountry().equalsIgnoreCase(origin)) {
                                    found = true;
                                    defaultPageId = item.getPageId();
                                    countrySettings = item;
                                }
                                if (item.getCountry().equalsIgnoreCase("ot")) {
                                    defaultPageId = item.getPageId();
                                    otSettings = item;
                                }
                            }
                            // Ringtones come from the country's own entry when one was found,
                            // otherwise from the "ot" entry. If the chosen list is empty, the "ot"
                            // list is used. If no "ot" entry exists either, otSettings is still the
                            // fresh Settings(origin) built above.
                            List<Ring> ringtones = (found ? countrySettings : otSettings).getRingtones();
                            if (ringtones.isEmpty()) {
                                ringtones = otSettings.getRingtones();
                            }
                            // Each ringtone is stored as its string form with an index starting at
                            // 1000, so three rings get 1000, 1001 and 1002.
                            Set<String> cachedRingtones = new HashSet<>();
                            int index = 1000;
                            for (Ring ring : ringtones) {
                                cachedRingtones.add(Ringtone.newRingtone(ring.getId(), ring.getName(), ring.getPath()).setIndex(index).toString());
                                index++;
                            }
                            // The stored last-update time is written only after a successful
                            // parse, so a failure here leaves it unchanged and the next run
                            // fetches again.
                            SettingsStore.ofDefault(mainApplication.getApplicationContext()).putStringSet2("DEFAULT_ONLINE_CACHE_DATA", cachedRingtones);
                            settingsStore.putValue("defaultPageId", defaultPageId);
                            settingsStore.putValue("setting_last_update", commonInfo.getLastUpdate());
                            Intent intent = new Intent("UpdateListView");
                            intent.putExtra("UpdateListView", "UpdateDefault");
                            // The "UpdateDefault" extra tells receivers of "UpdateListView" that
                            // the default list changed.
                            mainApplication.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        AppLogger.logError(e, "MainApplication", "Get info error ");
                    }
                }
            }
        }
        return false;
    }

    /**
     * A plain substring test, not a parse; an empty string returns false.
     */
    private static boolean hasCommonInfo(String json) {
        return !json.isEmpty() && json.contains("commonInfo");
    }

    /**
     * Maps the device language to a country through supportedLocales, e.g. "de" matches "de_DE"
     * and gives "DE", which is also saved as the stored country. With no match it returns "OT" and
     * saves nothing.
     */
    public static String detectCountryCode() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        Iterator<String> it = supportedLocales.iterator();
        while (it.hasNext()) {
            String locale = it.next();
            if (locale.startsWith(language)) {
                String countryCode = locale.replace(language + "_", "");
                SettingsStore.getInstance().setCountry(countryCode);
                return countryCode;
            }
        }
        return "OT";
    }

    /**
     * Same lookup as fetchCountryCode, but falls back to the device locale when the response is
     * not a two-letter code.
     */
    private static String resolveCountry(String url, String country) {
        return fetchCountryCode(url, country, true);
    }

    /**
     * Performs a network lookup only when country is "OT" and url is non-empty; any other input is
     * returned as given.
     */
    private static String fetchCountryCode(String url, String country, boolean useLocaleFallback) {
        if ("OT".equalsIgnoreCase(country) && !url.isEmpty()) {
            String language = Locale.getDefault().getLanguage();
            try {
                // The device language is sent as the lang query parameter.
                String resp = HttpLoader.loadData(url.concat("?lang=").concat(language));
                if (resp != null) {
                    resp = resp.trim().toUpperCase();
                    // The response is trimmed and upper-cased, so " us\n" becomes "US"; any other
                    // length is rejected.
                    if (resp.length() == 2) {
                        SettingsStore.getInstance().putValue("setting_country", resp);
                        // The analytics source label depends only on whether the URL contains
                        // "ipinfo.io".
                        Analytics.getInstance().logEvent(url.contains("ipinfo.io") ? "e4_get_country_code_from_ipinfo" : "e4_get_country_code_from_tp_country");
                        AnalyticsTracker.getInstance().trackCountrySource(url.contains("ipinfo.io") ? "ipinfo" : "tpserver");
                        return resp;
                    }
                }
                // Without the fallback, a rejected or null response falls through and returns the
                // input country, normally "OT"; an exception also ends there.
                if (useLocaleFallback) {
                    return detectCountryCode();
                }
            } catch (Exception e) {
                AppLogger.logError(e, "getCountryCode()");
            }
        }
        return country;
    }

    /**
     * Returns the response unchanged when it has any non-blank text, and "" on null, blank or
     * failure, so callers test only isEmpty.
     */
    private static String fetchText(String url) {
        try {
            String responseRes = HttpLoader.loadData(url);
            if (responseRes != null && !responseRes.trim().isEmpty()) {
                return responseRes;
            }
        } catch (Exception e) {
            AppLogger.logError(e, "MainApplication");
        }
        return "";
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Rewrites the storage URL for the country's region; the EU list is checked first, so a code
     * in both lists gets the EU form. For example, "DE" lowercases to "de" and is in the EU list,
     * so "/configstorage/" becomes "/configstorageeu/" and "us-west-2" becomes "eu-west-2".
     * Countries in neither list keep the URL unchanged.
     */
    private static String rewriteStorageUrl(String country, String url) {
        String lowerCountry = country.toLowerCase();
        // European countries use the EU bucket and region
        if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,".contains(lowerCountry.toLowerCase())) {
            return url.replace("/configstorage/", "/configstorageeu/").replace("us-west-2", "eu-west-2");
        }
        // Asian countries use the Asia bucket and region
        if (",af,am,az,bh,bd,bt,bn,kh,cx,cc,io,ge,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tj,th,tr,tm,ae,vn,tw,jp,kr,hk,cn,".contains(lowerCountry.toLowerCase())) {
            return url.replace("/configstorage/", "/configstorageasia/").replace("us-west-2", "ap-southeast-1");
        }
        return url;
    }

    private void initFcmToken() {
        FirebaseMessaging.f().q(true);
        // A stored token ends the method early, so the request below runs only while none is
        // saved.
        String fcmToken = SettingsStore.getInstance().getString("FcmToken");
        if (!TextUtils.isEmpty(fcmToken)) {
            AppLogger.logDebug("Token ready");
            return;
        }
        // On failure the callback logs and stores nothing; on success it saves the value under
        // "FcmToken", which skips this request on later starts.
        g_2.k().a(true).b(task -> {
            if (!task.o()) {
                AppLogger.logFailure("Get FCM Token Fail", task.j());
                return;
            }
            String token = task.k().b();
            AppLogger.logDebug("FCMToken received");
            SettingsStore.getInstance().putValue("FcmToken", token);
        });
    }

    /**
     * Runs once a minute from usageTask.
     */
    private void onUsageTick() {
        int minutes = this.usageMinutes;
        // Logs a per-minute event such as "e2_using_app_more_than_3m" for minutes 1 to 10.
        if (minutes < 10) {
            int next = minutes + 1;
            this.usageMinutes = next;
            String event = String.format("e2_using_app_more_than_%sm", next);
            Analytics.getInstance().logEvent(event);
            AnalyticsTracker.getInstance().trackUsageMinutes(this.usageMinutes);
        }
        // Reschedules before the check below; at 9 the count becomes 10, a run is posted, and then
        // removeCallbacks drops it, so the ticks stop.
        scheduleUsageTimer(true);
        if (this.usageMinutes == 10) {
            this.handler.removeCallbacks(this.usageTask);
        }
    }

    /**
     * Parses config JSON with no stream to drain.
     */
    public static CommonInfo parseCommonInfo(String json) {
        return parseCommonInfoStream(json, null);
    }

    /**
     * Always returns a CommonInfo: the parsed one, or defaults built from SettingsStore when the
     * JSON has no commonInfo or parsing throws.
     */
    private static CommonInfo parseCommonInfoStream(String json, InputStream inputStream) {
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                reader.readLine();
            } catch (IOException e) {
                AppLogger.logError(e, "Exception");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLogger.logError(e, "Exception");
                }
            }
        }
        try {
            JsonSetting jsonSetting = new Gson().fromJson(json, JsonSetting.getType());
            CommonInfo commonInfo = jsonSetting.getCommonInfo();
            if (null == commonInfo) {
                commonInfo = CommonInfo.newCommonInfo(SettingsStore.getInstance());
            } else {
                // The parsed config is saved first; each override below applies only when its
                // field is non-empty, so missing fields keep the current ServerConfig and store
                // values.
                ConfigApplier.saveCommonInfo(commonInfo);
                if (!TextUtils.isEmpty(commonInfo.getOriginStoragePattern())) {
                    ServerConfig.originStorageFormat = commonInfo.getOriginStoragePattern();
                }
                if (!TextUtils.isEmpty(commonInfo.getUrlStorageFailed())) {
                    ServerConfig.mp3Replacement = commonInfo.getUrlStorageFailed();
                }
                if (!TextUtils.isEmpty(commonInfo.getDelayConfig())) {
                    AppLogger.applyDelayConfig();
                }
                if (!TextUtils.isEmpty(commonInfo.getEndpointMnt())) {
                    SettingsStore.getInstance().putValue("endpoint_key", commonInfo.getEndpointMnt());
                    AnalyticsTracker.getInstance().setEndpoint(commonInfo.getEndpointMnt());
                }
                if (commonInfo.isSupportMnt()) {
                    // Also sets the "isSupportMnt" system property for this process before
                    // monitoring starts.
                    System.setProperty("isSupportMnt", "true");
                    AnalyticsTracker.getInstance().startMonitoring();
                }
                String language = Locale.getDefault().getLanguage();
                AnalyticsTracker.getInstance().setLanguage(language);
            }
            return commonInfo;
        } catch (Exception e) {
            AppLogger.logError(e, "MainApplication");
            return CommonInfo.newCommonInfo(SettingsStore.getInstance());
        }
    }

    public void setCurrentPage(AppLogger.PageType pageType) {
        this.currentPage = pageType;
    }

    public void setAppOpenAdOnReturn(boolean enabled) {
        this.appOpenAdOnReturn = enabled;
    }

    public void setPendingSync(boolean pending) {
        this.pendingSync = pending;
    }

    public void setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /**
     * Each call with true queues one more run 60000 ms (one minute) later; false removes every
     * queued run of usageTask.
     */
    public void scheduleUsageTimer(boolean enabled) {
        if (!enabled) {
            this.handler.removeCallbacks(this.usageTask);
        } else {
            this.handler.postDelayed(this.usageTask, 60000L);
        }
    }

    public AppLogger.PageType getCurrentPage() {
        return this.currentPage;
    }

    public boolean isAppOpenAdOnReturn() {
        return this.appOpenAdOnReturn;
    }

    public boolean isPendingSync() {
        return this.pendingSync;
    }

    public boolean isAdsEnabled() {
        return this.adsEnabled;
    }

    /**
     * Background task that loads and applies config off the main thread, then starts the delayed
     * full-data timer on the main thread when needed.
     */
    private static class ConfigLoadTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Set to true by applyCommonInfo for delayed countries and read in onPostExecute; it is
         * static, so it is shared by every task.
         */
        private static boolean delayActive;
        /**
         * Weak, so a cleared reference makes doInBackground return false and onPostExecute do
         * nothing.
         */
        private WeakReference<MainApplication> appRef;

        private ConfigLoadTask(MainApplication application) {
            this.appRef = new WeakReference<>(application);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            MainApplication application = this.appRef.get();
            if (application == null || application.getApplicationContext() == null) {
                return Boolean.FALSE;
            }
            // Runs first, so ServerConfig.create has already been applied with the fetched config
            // before the content loads and the cache save below.
            boolean result = MainApplication.refreshData(application);
            if (application.forceRefresh) {
                ContentRepository.getTopDown();
                ContentRepository.getNewRingtones();
                ContentRepository.getCollections();
                ContentRepository.getMoreApps();
                ContentRepository.getKeywords();
            }
            OriginStorageManager.getInstance().restart();
            MainApplication.saveCollectionCache();
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            MainApplication app = this.appRef.get();
            if (app != null && app.getApplicationContext() != null) {
                SettingsStore store = SettingsStore.getInstance();
                // onPostExecute runs on the main thread, so the timer created here is tied to the
                // main looper.
                if (delayActive && !store.isFullData()) {
                    // A 15-minute timer: 900000 ms, ticking every 300000 ms (5 minutes), with the
                    // ticks ignored. A delayed run gets full data only when the timer finishes.
                    new CountDownTimer(900000L, 300000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            store.putValue("getfulldata", Boolean.TRUE);
                            // Reads the server again after getfulldata is set, so ServerConfig
                            // switches to the full-data server.
                            ServerConfig.getInstance().setServer(store.reset().getServer());
                            // Clearing the cached data makes later reads load it again.
                            AppLogger.cachedData = null;
                            if (app.forceRefresh) {
                                Intent intent = new Intent("UpdateListView");
                                app.sendBroadcast(intent);
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Fetches the config and then applies it.
     */
    private static boolean refreshData(MainApplication mainApplication) {
        return applyCommonInfo(mainApplication, fetchCommonInfo(mainApplication, null), null);
    }

    /**
     * An empty refreshed list leaves the previous "collection_cache_data" untouched; exceptions
     * are logged and the old value is kept.
     */
    public static void saveCollectionCache() {
        try {
            List<Collection> localCollections = ContentRepository.refreshCollections();
            if (!localCollections.isEmpty()) {
                SettingsStore.getInstance().putValue("collection_cache_data", localCollections.toString());
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Returns the first config found among the sources, logging each source's success or failure;
     * if all fail or an exception occurs, it returns defaults built from the store.
     */
    private static synchronized CommonInfo fetchCommonInfo(MainApplication mainApplication, InputStream inputStream) {
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                reader.readLine();
            } catch (IOException e) {
                AppLogger.logError(e, "Exception");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLogger.logError(e, "Exception");
                }
            }
        }
        SettingsStore settingsStore = SettingsStore.getInstance();
        // Sources in order: remote config, hosting, S3 storage, then remote config once more
        try {
            // The country decides which regional S3 URL is used below.
            String originCountry = fetchCountryCode(ServerConfig.countryUrl, settingsStore.getCountry(), false);
            String remoteJson = FirebaseRemoteConfig.getInstance().getString(AppLogger.getConfigKey(mainApplication.getApplicationContext(), "configs"));
            // Remote config is accepted only when it contains "commonInfo" and has no escaped
            // quotes.
            if (!hasCommonInfo(remoteJson) || remoteJson.contains("&quot;")) {
                AnalyticsTracker.getInstance().trackConfigFailure("fb_remote_config");
                Analytics.getInstance().logEvent("e4_get_config_from_fb_remote_fail");
                String hostingJson = fetchText(ServerConfig.hostingConfigUrl);
                // A hosting response that is empty or contains "firebase" counts as a failure.
                if (hostingJson.isEmpty() || hostingJson.contains("firebase")) {
                    AnalyticsTracker.getInstance().trackConfigFailure("fb_hosting");
                    Analytics.getInstance().logEvent("e4_get_config_from_fb_hosting_fail");
                    // Uses the country looked up above to pick the regional storage URL.
                    String s3Json = fetchText(rewriteStorageUrl(originCountry, ServerConfig.storageConfigUrl));
                    if (!s3Json.isEmpty()) {
                        AnalyticsTracker.getInstance().trackConfigSource("s3_amazon");
                        Analytics.getInstance().logEvent("e4_get_config_from_s3_amazon");
                        return parseCommonInfo(s3Json);
                    }
                    AnalyticsTracker.getInstance().trackConfigFailure("s3_amazon");
                    Analytics.getInstance().logEvent("e4_get_config_from_s3_amazon_fail");
                    String remoteJson2 = FirebaseRemoteConfig.getInstance().getString(AppLogger.getConfigKey(mainApplication.getApplicationContext(), "configs"));
                    // Escaped remote JSON is unescaped and used only while full data is not set;
                    // with full data it falls through to the defaults below.
                    if (remoteJson2.contains("&quot;")) {
                        if (!settingsStore.isFullData()) {
                            Analytics.getInstance().logEvent("e4_get_config_failed_final");
                            AnalyticsTracker.getInstance().trackEvent("e4_get_config_failed_final");
                            return parseCommonInfo(remoteJson2.replace("&quot;", "\""));
                        }
                    } else if (!remoteJson2.isEmpty()) {
                        AnalyticsTracker.getInstance().trackConfigSource("fb_remote_config");
                        Analytics.getInstance().logEvent("e4_get_config_from_fb_remote");
                        return parseCommonInfo(remoteJson2);
                    }
                } else {
                    AnalyticsTracker.getInstance().trackConfigSource("fb_hosting");
                    Analytics.getInstance().logEvent("e4_get_config_from_fb_hosting");
                    return parseCommonInfo(hostingJson);
                }
            } else {
                AnalyticsTracker.getInstance().trackConfigSource("fb_remote_config");
                Analytics.getInstance().logEvent("e4_get_config_from_fb_remote");
                return parseCommonInfo(remoteJson);
            }
        } catch (Exception e) {
            AppLogger.logError(e, "MainApplication");
        }
        // Reached when every source failed or threw.
        Analytics.getInstance().logEvent("e4_get_config_failed_final");
        AnalyticsTracker.getInstance().trackEvent("e4_get_config_failed_final");
        return CommonInfo.newCommonInfo(settingsStore);
    }

    public boolean isPremium() {
        return this.premium;
    }

    @Override
    @SuppressLint("HardwareIds")
    public void onCreate() {
        int sdkInt = Build.VERSION.SDK_INT;
        super.onCreate();
        // Set right after super.onCreate, so getInstance works for everything started below.
        instance = this;
        String androidId = android.provider.Settings.Secure.getString(getContentResolver(), "android_id");
        // For example, Android id "abc" on SDK 33 gives "abc_sdk33_tg30".
        deviceId = androidId + "_sdk" + sdkInt + "_tg30";
        HttpLoader.userAgentPrefix = "TPcom/3.0 ".concat(getPackageName().replace(".", "_"));
        // Must precede every SettingsStore.getInstance call below, including those in initFcmToken
        // and the config task.
        SettingsStore.createInstance(getApplicationContext());
        Analytics.init(getApplicationContext());
        AppLogger.init(null);
        AnalyticsTracker.getInstance();
        Bootstrap.start();
        initFcmToken();
        SecurityToken.g(getApplicationContext());
        try {
            // Runs on the shared thread pool so it does not wait behind other AsyncTasks;
            // doInBackground does not read the deviceId argument.
            new ConfigLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{deviceId});
        } catch (Exception e) {
            AppLogger.logError(e, getClass().getName());
        }
        // Only on API 26 and later, and only while no FirstOpenTime greater than 0 is stored.
        if (sdkInt >= Build.VERSION_CODES.O && SettingsStore.getInstance().getLong("FirstOpenTime", 0L) <= 0) {
            AppLogger.onFirstOpen(getApplicationContext());
        }
        ContextInitializer.ensureDataExtracted(getApplicationContext());
    }

    /**
     * SendFrom carries the runtime class's simple name, "MainApplication" for this class.
     */
    public void sendCloseDetailBroadcast() {
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", getClass().getSimpleName());
        getApplicationContext().sendBroadcast(intent);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Shuts the tracker down before the superclass call; Android does not call onTerminate on
     * production devices, so this cleanup is not guaranteed to run.
     */
    @Override
    public void onTerminate() {
        AnalyticsTracker.getInstance().shutdown();
        super.onTerminate();
    }
}

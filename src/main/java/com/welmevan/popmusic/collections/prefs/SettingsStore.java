/*
 * Wraps an Android SharedPreferences file and keeps one process-wide instance, created lazily from
 * the application context by getInstance. Several settings are read once into nullable fields and
 * served from there until reset or a setter changes them; putValue writes straight to the
 * preferences with a synchronous commit. resolveServerByCountry and resolveOrgServer map the
 * current country, first directly and then through three fixed regions, onto host lists held in
 * the preferences, and getServer chooses between that result, a stored server and ServerConfig's
 * bootstrap URL. The reward-ad counter and the ad-network choice are kept here as well.
 */
package com.welmevan.popmusic.collections.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.loader.ServerConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SettingsStore {
    /**
     * Set by createInstance and lazily by getInstance.
     */
    public static SettingsStore defaultInstance;

    /**
     * Used as the reward_count limit when that key isn't stored.
     */
    public static int defaultRewardCount;
    
    /**
     * Static, so the alternation in shouldLoadAdmob is shared by every SettingsStore.
     */
    private static boolean useAdmob;

    private String adsStyle = null;

    private SharedPreferences prefs;
    /**
     * "OT" marks a country not yet read; getCountry replaces it on first use.
     */
    private String country = "OT";
    private String userEmail = "";
    /**
     * Nullable Boolean fields mean "not yet read": each getter loads its value from the
     * preferences once and keeps it.
     */
    private Boolean logPlay = null;
    private Boolean fullData = null;
    private Boolean supportInter = null;
    private Boolean supportNative = null;
    private Boolean supportAdaptiveBanner = null;
    private Boolean keepScreenOn = null;
    private Boolean notifyEnabled = null;
    private Boolean newUser = null;

    public SettingsStore(Context context, String prefName) {
        this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Builds a separate store on the "defaultData" file that isn't kept as the shared instance; a
     * null context falls back to the application context.
     */
    public static SettingsStore ofDefault(Context context) {
        if (context == null) {
            context = MainApplication.getInstance().getApplicationContext();
        }
        return new SettingsStore(context, "defaultData");
    }

    /**
     * Replaces any existing shared instance, and with it all cached values.
     */
    public static SettingsStore createInstance(Context context) {
        defaultInstance = new SettingsStore(context, "popmusicring_prefv1");
        return defaultInstance;
    }

    private SharedPreferences.Editor getEditor() {
        return this.prefs.edit();
    }

    /**
     * Checked twice, the second time under the class lock, so concurrent first calls create one
     * instance. Returns null while MainApplication has no instance.
     */
    public static SettingsStore getInstance() {
        if (defaultInstance == null) {
            synchronized (SettingsStore.class) {
                if (defaultInstance == null && MainApplication.getInstance() != null) {
                    defaultInstance = createInstance(MainApplication.getInstance().getApplicationContext());
                }
            }
        }
        return defaultInstance;
    }

    public String getAdsStyle() {
        if (this.adsStyle == null) {
            this.adsStyle = getStringOrDefault("STYLE_ADS", "admob_validate");
        }
        return this.adsStyle;
    }

    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    /**
     * The stored setting_country wins; the detected code is only the default. If the stored value
     * is itself "OT", the preferences are read again on every call.
     */
    public synchronized String getCountry() {
        if ("OT".equalsIgnoreCase(this.country)) {
            this.country = getStringOrDefault("setting_country", MainApplication.detectCountryCode());
        }
        return this.country;
    }

    public synchronized String getUserEmail() {
        if (TextUtils.isEmpty(this.userEmail)) {
            this.userEmail = getStringOrDefault("user_email_key", "");
        }
        return this.userEmail;
    }

    public int getInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    /**
     * defaultValue is unboxed, so it must not be null.
     */
    public long getLong(String key, Long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    /**
     * The setting has the form "CODE:host;CODE:host", with region names EU, AS or EA allowed as
     * codes. With "US:hostA;EU:hostB", a US user gets hostA and a German user, whose "de" is in
     * the EU list, gets hostB. Entries without a colon are skipped, and only the part after the
     * first colon is kept as host.
     */
    private String resolveServerByCountry() {
        String config = getStringOrDefault("ha_servers_key", null);
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        String[] entries = config.split(";");
        if (entries.length == 0) {
            return null;
        }
        Map<String, String> hostByCode = new HashMap<>();
        for (String entry : entries) {
            String[] parts = entry.split(":");
            if (parts.length >= 2) {
                hostByCode.put(parts[0], parts[1]);
            }
        }
        String country = getInstance().getCountry();
        // Keys are matched upper-case, so stored codes must be upper-case.
        String host = hostByCode.get(country.toUpperCase());
        if (!TextUtils.isEmpty(host)) {
            return "https://" + host + "/ringtonegz/rest/";
        }
        // No server for the country itself: fall back to its region's server
        // A substring test on a comma-wrapped list; it matches whole codes only when the country
        // is two letters without commas. A country in no region leaves host empty, so null is
        // returned.
        if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,".contains(country.toLowerCase())) {
            host = hostByCode.get(Region.EU.name());
        } else if (",af,am,az,bh,bd,bt,bn,kh,cx,cc,io,ge,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tj,th,tr,tm,ae,vn,".contains(country.toLowerCase())) {
            host = hostByCode.get(Region.AS.name());
        } else if (",tw,jp,kr,hk,cn,".contains(country.toLowerCase())) {
            host = hostByCode.get(Region.EA.name());
        }
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return "https://" + host + "/ringtonegz/rest/";
    }

    /**
     * Same lookup as resolveServerByCountry, but the host keeps everything after the first colon,
     * so "EU:hostB:8443" keeps the port. Each entry must contain a colon: without one, indexOf
     * gives -1 and substring throws. No REST path is added.
     */
    public String resolveOrgServer() {
        String config = getStringOrDefault("ha_org_storage_key", null);
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        String[] entries = config.split(";");
        if (entries.length == 0) {
            return null;
        }
        Map<String, String> hostByCode = new HashMap<>();
        for (String entry : entries) {
            int colon = entry.indexOf(":");
            hostByCode.put(entry.substring(0, colon), entry.substring(colon + 1));
        }
        String country = getInstance().getCountry();
        String host = hostByCode.get(country.toUpperCase());
        if (!TextUtils.isEmpty(host)) {
            AppLogger.debug(">>>> Server By Country: " + host);
            return "https://" + host;
        }
        // No storage server for the country itself: fall back to its region's server
        if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,".contains(country.toLowerCase())) {
            host = hostByCode.get(Region.EU.name());
        } else if (",af,am,az,bh,bd,bt,bn,kh,cx,cc,io,ge,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tj,th,tr,tm,ae,vn,".contains(country.toLowerCase())) {
            host = hostByCode.get(Region.AS.name());
        } else if (",tw,jp,kr,hk,cn,".contains(country.toLowerCase())) {
            host = hostByCode.get(Region.EA.name());
        }
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        AppLogger.debug(">>>> Server By Region: " + host);
        return "https://" + host;
    }

    /**
     * With full data off the bootstrap URL is always used. Otherwise a country or region server
     * wins, then the stored setting_server, then the bootstrap URL.
     */
    public String getServer() {
        if (!isFullData()) {
            return ServerConfig.bootstrapUrl;
        }
        String countryServer = resolveServerByCountry();
        return TextUtils.isEmpty(countryServer) ? getStringOrDefault("setting_server", ServerConfig.bootstrapUrl) : countryServer;
    }

    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    public String getString(String key) {
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public Set<String> getStringSet(String key) {
        return getStringSetOrDefault(key, new HashSet());
    }

    /**
     * The set is copied because the one SharedPreferences returns must not be modified. defValues
     * must not be null when the key is missing.
     */
    public Set<String> getStringSetOrDefault(String key, Set<String> defValues) {
        return new HashSet(this.prefs.getStringSet(key, defValues));
    }

    /**
     * The companion-app invite after a failed interstitial follows the same switch as the one
     * after a download.
     */
    public boolean isInviteAfterInterFail() {
        return getBooleanOrDefault("supportInviteCut", true);
    }

    /**
     * Defaults to true when the key was never stored.
     */
    public boolean isAppOpenAdsSupported() {
        return getBooleanOrDefault("supportAppOpenAds", true);
    }

    /**
     * Gates server choice here and the bundled fallbacks in ContentRepository. Cached after the
     * first read; reset clears it.
     */
    public boolean isFullData() {
        if (this.fullData == null) {
            this.fullData = getBoolean("getfulldata");
        }
        return this.fullData;
    }

    public synchronized boolean isKeepScreenOn() {
        if (this.keepScreenOn == null) {
            this.keepScreenOn = getBoolean("keep_screen_on");
        }
        return this.keepScreenOn;
    }

    public synchronized boolean isLogPlay() {
        if (this.logPlay == null) {
            this.logPlay = getBoolean("log_play");
        }
        return this.logPlay;
    }

    public boolean isNewUser() {
        if (this.newUser == null) {
            this.newUser = getBooleanOrDefault("IsNewUser", false);
        }
        return this.newUser;
    }

    public void put(String key, Boolean value) {
        putValue(key, value);
    }

    public SettingsStore putStringSet2(String key, Set<String> values) {
        getEditor().putStringSet(key, values).commit();
        return this;
    }

    /**
     * A fresh editor is used and committed synchronously on each call. Writing setting_country
     * also updates the cached country, so getCountry doesn't serve the old value. A null value
     * removes the key, and types other than Boolean, String, Float, Integer and Long are ignored,
     * although commit still runs.
     */
    public SettingsStore putValue(String key, Object value) {
        SharedPreferences.Editor editor = getEditor();
        if ("setting_country".equals(key)) {
            setCountry(String.valueOf(value));
        }
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, String.valueOf(value));
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.commit();
        return this;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    /**
     * The preferences get the trimmed email, while the field keeps it as given. An empty email
     * isn't stored, so the next getUserEmail reads the preferences again.
     */
    public void setUserEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            putValue("user_email_key", email.trim());
        }
        this.userEmail = email;
    }

    /**
     * The counter stops at the limit: with a limit of 3 it grows 0, 1, 2, 3 and then stays at 3
     * until a reward resets it.
     */
    public void incrementRewardAdsCount() {
        int limit = getInt("reward_count", defaultRewardCount);
        int shownCount = getInt("showRewardAdsCount", 0);
        if (shownCount < limit) {
            putValue("showRewardAdsCount", shownCount + 1);
        }
    }

    /**
     * A limit of 0 always shows; otherwise only when the counter has reached the limit.
     */
    public boolean shouldShowRewardAds() {
        int limit = getInt("reward_count", defaultRewardCount);
        int shownCount = getInt("showRewardAdsCount", 0);
        // A negative limit never shows.
        return limit == 0 || (limit > 0 && shownCount == limit);
    }

    public boolean isSupportInter() {
        if (this.supportInter == null) {
            this.supportInter = getBoolean("supportInter");
        }
        return this.supportInter.booleanValue();
    }

    public Boolean isSupportNative() {
        if (this.supportNative == null) {
            this.supportNative = getBoolean("supportNative");
        }
        return this.supportNative;
    }

    /**
     * "random" flips the shared flag on each call, so results alternate true, false, and so on.
     * "only_admob" and "admob_validate" give true, and any other style gives false. getAdsStyle
     * must run first so adsStyle is loaded; the else branch reads the field directly.
     */
    public boolean shouldLoadAdmob() {
        if (getAdsStyle().equals("random")) {
            useAdmob = !useAdmob;
        } else {
            useAdmob = this.adsStyle.equals("only_admob");
            if (!useAdmob) {
                useAdmob = this.adsStyle.equals("admob_validate");
            }
        }
        return useAdmob;
    }

    public boolean isNotifyEnabled() {
        if (notifyEnabled == null) {
            notifyEnabled = getBooleanOrDefault("on_notify", true);
        }
        return notifyEnabled;
    }

    /**
     * Updates the cached value and writes it to the on_notify key.
     */
    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
        put("on_notify", notifyEnabled);
    }

    public Boolean isAdaptiveBanner() {
        if (this.supportAdaptiveBanner == null) {
            this.supportAdaptiveBanner = getBoolean("support_adaptive_banner");
        }
        return this.supportAdaptiveBanner;
    }

    /**
     * Only these four cached values are cleared and read again on next use. keepScreenOn,
     * supportNative, the adaptive banner flag, notifyEnabled and newUser keep their cached values.
     */
    public SettingsStore reset() {
        this.adsStyle = null;
        this.supportInter = null;
        this.logPlay = null;
        this.fullData = null;
        return this;
    }

    /**
     * Names used as lookup keys in the server lists for the regional fallback.
     */
    enum Region {
        EU,
        AS,
        EA
    }
}

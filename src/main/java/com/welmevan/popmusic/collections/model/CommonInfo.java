/*
 * Holds the app-wide remote configuration: ad counts and timings, feature switches, country lists
 * and server addresses. The constructor fills every field with a default, so when Gson builds the
 * object through this no-arg constructor, keys the JSON omits keep these values. The server,
 * storage and notification getters fall back to ServerConfig addresses when their field is null or
 * empty. newCommonInfo builds an instance from values saved in SettingsStore through the chained
 * setters.
 */
package com.welmevan.popmusic.collections.model;

import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

public class CommonInfo {

    private int awaitSend;

    private int maxListen;

    private int adCount;

    private int rewardCount;

    private int nativeAdCount;

    private long waitingShowInter;

    private long waitingShowInWhenSwipe;

    private int fixedKeywordNum;

    private Long lastUpdate;

    private String serverNtf;

    private String serverNtfV2;

    private String serverClt;

    private String typeAds;

    private String server;

    private String storage;

    private boolean supportFanInter;

    private boolean supportInter;

    private boolean supportApplovin;

    private boolean supportIronsrc;

    private boolean supportNative;

    private boolean supportAdaptiveBanner;

    private boolean activeServer;

    private boolean isCoordinator;

    private boolean isPlayHandler;

    private boolean isLogPlay;

    private boolean supportS3Default;

    private boolean supportMnt;

    private boolean supportInviteCut;

    private boolean supportAppOpenAds;

    private String scenarioNotify;

    private boolean keepScreenOn;

    private String supportOpenWeb;

    private String ifbCountries;

    private String delayCountries;

    private String urlDefaultInfo;

    private String urlStorageFailed;

    private String countryCodeURL;

    private String checkServer;

    private String checkStorage;

    private String originStoragePattern;

    private String interUnitId;

    private String endpointMnt;

    private String delayConfig;

    private String haServers;

    private String haOrgStorage;

    private String latestVersion;

    private String packageName;

    private long waitingFirstOpen;

    private int countInviteCut;

    private int interSwipeCount;

    /**
     * Changing one of these constants changes the matching constructor default for
     * interSwipeCount, countInviteCut, waitingShowInWhenSwipe and waitingFirstOpen.
     */
    public static final int DEFAULT_COUNT_INTER_SWIPE = 4;
    public static final int DEFAULT_COUNT_DOWN_INVITE = 3;
    public static final long DEFAULT_WAITING_SHOW_INTER_WHEN_SWIPE = 40;
    public static final long DEFAULT_WAITING_FIRST_OPEN = 120;

    public CommonInfo() {
        awaitSend = 60;
        maxListen = 5;
        adCount = 7;
        // The reward count default comes from SettingsStore rather than a literal, so it follows
        // whatever that class defines.
        rewardCount = SettingsStore.defaultRewardCount;
        nativeAdCount = 7;
        waitingShowInter = 0;
        waitingShowInWhenSwipe = DEFAULT_WAITING_SHOW_INTER_WHEN_SWIPE;
        fixedKeywordNum = 4;
        lastUpdate = 1457836462781L;
        // Address fields default to empty strings, which the fallback getters below treat the same
        // as null.
        serverNtf = "";
        serverNtfV2 = "";
        serverClt = "";
        typeAds = "random";
        server = "";
        storage = "";
        supportFanInter = false;
        supportInter = false;
        supportApplovin = false;
        supportAdaptiveBanner = false;
        supportIronsrc = false;
        supportNative = false;
        activeServer = false;
        // Unlike the other switches, coordinator, play handler, keep-screen-on, app-open ads and
        // invite cut default to on.
        isCoordinator = true;
        isPlayHandler = true;
        keepScreenOn = true;
        scenarioNotify = "";
        isLogPlay = false;
        supportS3Default = false;
        supportMnt = false;
        supportOpenWeb = "";
        ifbCountries = "";
        delayCountries = "";
        urlDefaultInfo = "";
        urlStorageFailed = "";
        countryCodeURL = "";
        checkServer = "";
        checkStorage = "";
        originStoragePattern = "";
        interUnitId = "";
        endpointMnt = "";
        delayConfig = "";
        haServers = "";
        haOrgStorage = "";
        latestVersion = "";
        packageName = "";
        supportAppOpenAds = true;
        waitingFirstOpen = DEFAULT_WAITING_FIRST_OPEN;
        supportInviteCut = true;
        countInviteCut = DEFAULT_COUNT_DOWN_INVITE;
        interSwipeCount = DEFAULT_COUNT_INTER_SWIPE;
    }

    public boolean isSupportApplovin() {
        return supportApplovin;
    }

    public boolean isSupportMnt() {
        return supportMnt;
    }

    public boolean isSupportFanInter() {
        return supportFanInter;
    }

    public boolean isCoordinator() {
        return isCoordinator;
    }

    public boolean isPlayHandler() {
        return isPlayHandler;
    }

    public boolean isSupportS3Default() {
        return supportS3Default;
    }

    public String getHaOrgStorage() {
        return haOrgStorage;
    }

    public String getHaServers() {
        return haServers;
    }

    public String getCountryCodeURL() {
        return countryCodeURL;
    }

    public String getCheckServer() {
        return checkServer;
    }

    public String getCheckStorage() {
        return checkStorage;
    }

    public String getUrlStorageFailed() {
        return urlStorageFailed;
    }

    public boolean isSupportNative() {
        return supportNative;
    }

    public boolean isSupportAdaptiveBanner() {
        return supportAdaptiveBanner;
    }

    public String getOriginStoragePattern() {
        return originStoragePattern;
    }

    public boolean isActiveServer() {
        return activeServer;
    }

    public String getDelayConfig() {
        return delayConfig;
    }

    public String getUrlDefaultInfo() {
        return urlDefaultInfo;
    }

    public String getDelayCountries() {
        return delayCountries;
    }

    public String getIfbCountries() {
        return ifbCountries;
    }

    /**
     * waitingShowInter defaults to 0, while the swipe wait defaults to
     * DEFAULT_WAITING_SHOW_INTER_WHEN_SWIPE.
     */
    public long getWaitingShowInter() {
        return waitingShowInter;
    }

    public String getSupportOpenWeb() {
        return supportOpenWeb;
    }

    public long getWaitingShowInWhenSwipe() {
        return waitingShowInWhenSwipe;
    }

    /**
     * Falls back to getServer(), which may itself fall back, so the chain is serverClt, then
     * server, then ServerConfig.bootstrapUrl: with both fields empty the result is bootstrapUrl.
     */
    public String getServerClt() {
        if (serverClt == null || serverClt.isEmpty())
            return getServer();
        return serverClt;
    }

    public boolean isSupportInviteCut() {
        return supportInviteCut;
    }

    public long getWaitingFirstOpen() {
        return waitingFirstOpen;
    }

    public int getCountInviteCut() {
        return countInviteCut;
    }

    public boolean isSupportAppOpenAds() {
        return supportAppOpenAds;
    }

    public int getInterSwipeCount() {
        return interSwipeCount;
    }

    public int getNativeAdCount() {
        return nativeAdCount;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSupportIronsrc() {
        return supportIronsrc;
    }

    public CommonInfo setHaOrgStorages(String haOrgStorage) {
        this.haOrgStorage = haOrgStorage;
        return this;
    }

    public String getScenarioNotify() {
        return scenarioNotify;
    }

    /**
     * Writes the isCoordinator flag; newCommonInfo passes true as the settings default for this
     * key, matching the constructor.
     */
    public CommonInfo setCoordinator(boolean coordinator) {
        isCoordinator = coordinator;
        return this;
    }

    public CommonInfo setHaServers(String haServers) {
        this.haServers = haServers;
        return this;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean isLogPlay() {
        return isLogPlay;
    }

    public int getAwaitSend() {
        return awaitSend;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getFixedKeywordNum() {
        return fixedKeywordNum;
    }

    public int getMaxListen() {
        return maxListen;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public String getTypeAds() {
        return typeAds;
    }


    public String getServer() {
        // Null and empty are both treated as unset and give ServerConfig.bootstrapUrl, while any
        // non-empty value, even whitespace, is returned as is.
        if (server == null || server.isEmpty())
            return ServerConfig.bootstrapUrl;
        return server;
    }

    public String getStorage() {
        // Same rule as getServer, with ServerConfig.backupUrl as the fallback.
        if (storage == null || storage.isEmpty())
            return ServerConfig.backupUrl;
        return storage;
    }

    public boolean isSupportInter() {
        return supportInter;
    }


    public String getInterUnitId() {
        return interUnitId;
    }

    public String getEndpointMnt() {
        // Trims surrounding whitespace; the field starts as an empty string, so a fresh instance
        // returns an empty string here.
        return endpointMnt.trim();
    }

    public String getServerNtf() {
        // Same rule as getServer, with ServerConfig.fallbackUrl as the fallback; getServerNtfV2
        // below has no fallback and may return an empty string.
        if (serverNtf == null || serverNtf.isEmpty())
            return ServerConfig.fallbackUrl;
        return serverNtf;
    }

    public String getServerNtfV2() {
        return serverNtfV2;
    }

    /**
     * The setters used by newCommonInfo return this so they can be chained in one expression.
     */
    public CommonInfo setServer(String server) {
        this.server = server;
        return this;
    }

    public CommonInfo setServerClt(String serverClt) {
        this.serverClt = serverClt;
        return this;
    }

    public CommonInfo setStorage(String storage) {
        this.storage = storage;
        return this;
    }


    public CommonInfo setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
        return this;
    }


    public CommonInfo setServerNtfV2(String serverNtfV2) {
        this.serverNtfV2 = serverNtfV2;
        return this;
    }

    public static CommonInfo newCommonInfo(SettingsStore settings) {
        // Starts from the constructor defaults and overwrites only the eight fields set here;
        // every other field keeps its default. Null is passed as the default for the two ha keys.
        // The storage and notify keys get the same ServerConfig addresses that the getters use as
        // fallbacks.
        return new CommonInfo()
                .setServer(settings.getServer())
                .setHaServers(settings.getStringOrDefault("ha_servers_key", null))
                .setHaOrgStorages(settings.getStringOrDefault("ha_org_storage_key", null))
                .setStorage(settings.getStringOrDefault("setting_storage", ServerConfig.backupUrl))
                .setServerNtf(settings.getStringOrDefault("notify_domain", ServerConfig.fallbackUrl))
                .setServerNtfV2(settings.getString("setting_domain_ntf_v2"))
                .setServerClt(settings.getString("setting_domain_clt"))
                .setCoordinator(settings.getBooleanOrDefault("coordinator", true));


    }
}

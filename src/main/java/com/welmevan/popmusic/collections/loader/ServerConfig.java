/*
 * Holds the server hosts and locale used to build request urls, and makes url objects whose
 * build() joins a host, a static format string and device and app details. The static formats and
 * failover urls are process-wide and start empty. The per-instance hosts come from a CommonInfo
 * when the singleton is made, and getInstance builds it lazily from SettingsStore. Url classes are
 * mostly inner classes that read their enclosing config's hosts and firstOpenFlag, while several
 * take server and langCountry from the current singleton. Values are read when build() or
 * getLabel() runs, not when the url object is made.
 */
package com.welmevan.popmusic.collections.loader;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.model.CommonInfo;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ServerConfig implements Serializable {

    /**
     * Regex replacement text that HttpLoader uses to rewrite mp3 urls on failover.
     */
    public static String mp3Replacement = "";
    /**
     * Each format is a String.format pattern whose placeholders must match the argument order of
     * the build() that uses it. searchFormat, for example, takes type, keyword, langCountry,
     * offset, size, device id, app info and firstOpenFlag.
     */
    public static String searchFormat = "";
    public static String rankFormat = "";
    public static String tagFormat = "";
    public static String collectionFormat = "";
    public static String noticeFormat = "";
    public static String downloadFormat = "";
    public static String topRankFormat = "";
    public static String homeFormat = "";
    public static String serverFormat = "";
    public static String ringtoneDetailFormat = "";
    public static String weeklyFormat = "";
    public static String originFormat = "";
    public static String playlistFormat = "";
    /**
     * Used by storageRequest; BoundUrlBuilder fills it with path, langCountry, device id and app
     * info.
     */
    public static String storageBase = "";
    public static String reservedFormat = "";
    public static String statsFormat = "";
    public static String settingsFormat = "";
    public static String apiFormat = "";
    public static String originStorageFormat = "";
    public static String uploadFormat = "";
    public static String verifyFormat = "";
    public static String loginFormat = "";
    public static String logoutFormat = "";
    public static String feedbackFormat = "";

    /**
     * volatile so that getInstance's unlocked first check and create's unlocked assignment publish
     * a fully built object.
     */
    private static volatile ServerConfig instance;
    public static String bootstrapUrl = "";
    public static String backupUrl = "";
    /**
     * HttpLoader's failover base for /rest/ urls; its scheme and host also serve /minringtone/
     * urls.
     */
    public static String failoverBase = "";
    public static String fallbackUrl = "";
    public static String countryUrl = "";
    public static String hostingConfigUrl = "";
    public static String storageConfigUrl = "";
    public static String defaultDataUrl = "";

    private Context context;
    private String alternateDomain = "";
    private String nhacchuongDomain = "";
    private String supportedFolders = "";
    /**
     * Package-private so BoundUrlBuilder can read it; it has the form "lang_country".
     */
    String langCountry = "";
    String server;
    private String storage;
    private String serverNtf;
    private String serverNtfV2;
    private String serverClt;
    private List<String> supportedFolderList = new ArrayList<>();
    /**
     * Sent as the last argument of most formats; it is fixed when the instance is built.
     */
    private String firstOpenFlag = "true";

    private ServerConfig(CommonInfo info, String lang, String country) {
        server = info.getServer();
        serverNtf = info.getServerNtf();
        serverNtfV2 = info.getServerNtfV2();
        serverClt = info.getServerClt();
        // For example, "vi" and "VN" give "vi_VN".
        langCountry = lang + "_" + country;
        // "false" once the first-open waiting period has passed
        firstOpenFlag = isFirstOpenExpired() ? "false" : "true";

        String base = info.getStorage();
        if (base.indexOf("/ringstorage/") < 0) {
            if (info.isCoordinator()) {
                base += country;
            }
            base += "/ringstorage/";
        }

        storage = base;
        context = MainApplication.getInstance();
    }

    /**
     * Uses double-checked locking on a volatile field. create() replaces the instance with no
     * lock, and readers see it whole.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    // initInstance assigns the field through create, so the second null check sees
                    // the new object.
                    initInstance();
                }
            }
        }
        return instance;
    }

    private static void initInstance() {
        SettingsStore prefs = SettingsStore.getInstance();
        CommonInfo info = CommonInfo.newCommonInfo(prefs);
        // The language comes from the device locale but the country from settings, so the two can
        // disagree.
        create(info, Locale.getDefault().getLanguage(), prefs.getCountry());
    }

    public BaseUrl originUrl() {
        return new FormatUrl(originFormat);
    }

    private boolean isFirstOpenExpired() {
        // FirstOpenTime defaults to now and waitingFirstOpen is in minutes, defaulting to 120, so
        // the limit is 7,200,000 ms. A first open three hours ago counts as expired, and an unset
        // time never does unless the wait is 0 or less.
        long firstOpenTime = SettingsStore.getInstance().getLong("FirstOpenTime", System.currentTimeMillis());
        long waitingFirstOpen = SettingsStore.getInstance().getLong("waitingFirstOpen", 120L);
        return System.currentTimeMillis() - firstOpenTime >= waitingFirstOpen * 60L * 1000L;
    }

    // True when no supported folders are set or the url contains one of them
    private boolean matchesSupportedFolder(String url) {
        // An empty folder setting matches every url, so alternateDomain then applies everywhere.
        if (TextUtils.isEmpty(supportedFolders)) return true;
        for (String folder : supportedFolderList) {
            // Matching is by substring, so a folder named "pop" also matches "/popular/".
            if (url.contains(folder)) return true;
        }
        return false;
    }

    /**
     * Each call replaces the singleton. Url objects made earlier keep reading their old enclosing
     * instance's fields, while code calling getInstance() sees the new one.
     */
    public static ServerConfig create(CommonInfo info, String lang, String country) {
        return instance = new ServerConfig(info, lang, country);
    }

    public String buildOriginStorageUrl() {
        return new OriginStorageUrl().build();
    }

    public ListUrl listRequest() {
        return new ListUrl();
    }

    public PageUrlFactory categoryRequest() {
        return new PageUrlFactory();
    }

    public PageFactory pageRequest() {
        return new PageFactory();
    }

    public SuggestionFactory suggestionRequest() {
        return new SuggestionFactory();
    }

    /**
     * The primary query is built on serverNtf; the secondary one uses serverNtfV2 and yields ""
     * when that host is unset.
     */
    QueryBuilder primaryBuilder() {
        return new QueryBuilder(true);
    }

    QueryBuilder secondaryBuilder() {
        return new QueryBuilder(false);
    }

    public WeeklyUrl weeklyRequest() {
        return new WeeklyUrl();
    }

    public BaseUrl rankRequest() {
        return new FormatUrl(rankFormat);
    }

    public CollectionFactory collectionRequest() {
        return new CollectionFactory();
    }

    public BaseUrl hotRequest() {
        return new FormatUrl(topRankFormat);
    }

    public BaseUrl homeRequest() {
        return new FormatUrl(homeFormat);
    }

    public BaseUrl storageRequest(String path) {
        // The builder is bound to this config only for its context; server and langCountry come
        // from the singleton at build time.
        return new BoundUrlBuilder(this, ServerConfig.storageBase, path);
    }

    public TagUrl tagRequest() {
        return new TagUrl();
    }


    public DownloadRequestFactory downloadRequest() {
        return new DownloadRequestFactory();
    }

    public StatsUrl statsRequest() {
        return new StatsUrl();
    }

    public void setSupportedFolders(String folders) {
        supportedFolders = folders;
        // An empty value clears supportedFolders but leaves the old supportedFolderList, and that
        // list is then unused because the empty check comes first.
        if (!TextUtils.isEmpty(folders)) {
            // Entries are not trimmed, so "a, b" yields "a" and " b"; the list is fixed-size.
            supportedFolderList = Arrays.asList(folders.split(","));
        }
    }

    public void setServer(String server) {
        // Changes only this instance; url classes that read getInstance().server see it only when
        // this is the singleton.
        this.server = server;
    }

    public ServerConfig setNhacchuongDomain(String nhacchuongDomain) {
        this.nhacchuongDomain = nhacchuongDomain;
        return this;
    }

    public ServerConfig setAlternateDomain(String alternateDomain) {
        this.alternateDomain = alternateDomain;
        return this;
    }

    public Context getContext() {
        try {
            // The context is filled in again lazily; any failure to get the application yields
            // null.
            if (context == null) {
                context = MainApplication.getInstance();
            }
            return context;
        } catch (Exception e) {
            return null;
        }
    }

    public String getLangCountry() {
        return langCountry;
    }

    public SettingsUrl settingsRequest() {
        return new SettingsUrl();
    }

    public String getServer() {
        return server;
    }

    public String getDefaultDomain() {
        // An empty path never matches the nhacchuongvn rule, so the result is alternateDomain when
        // it is set and the folder check passes, otherwise storage.
        return getDomainFor("");
    }

    /**
     * Priority order: nhacchuongvn paths use their own domain, then alternateDomain for paths in
     * a supported folder, then storage.
     */
    public String getDomainFor(String path) {
        if (path.contains("nhacchuongvn") && !TextUtils.isEmpty(nhacchuongDomain)) {
            return nhacchuongDomain;
        }
        if (!TextUtils.isEmpty(alternateDomain)
                && matchesSupportedFolder(path)) {
            return alternateDomain;
        }

        return storage;
    }

    @Override
    public String toString() {
        try {
            // Gson skips static fields, so the JSON holds only instance state; if serialization
            // throws, a short hand-built summary is returned instead.
            Gson gson = new Gson();
            Type type = new TypeToken<ServerConfig>() {
            }.getType();
            return gson.toJson(this, type);
        } catch (Exception e) {
            return "{\n domain:" + server + ",\n storage: " + storage + ",\n langCountry: " + langCountry + ",\n ANDROID_ID: " + MainApplication.deviceId + "\n}";
        }
    }


    public class CollectionFactory extends RequestFactory<PathUrl> {
        public PathUrl create(String path) {
            return new PathUrl(path);
        }
    }

    public class SettingsUrl extends BaseUrl {
        @Override
        public String build() {
            return ServerConfig.getInstance().getServer() +
                    String.format(ServerConfig.settingsFormat, AppLogger.getAppInfo(getContext()), firstOpenFlag);
        }
    }

    public class SuggestionFactory extends RequestFactory<SuggestionUrl> {
        public SuggestionUrl create(String keyword) {
            return new SuggestionUrl(keyword);
        }
    }


    /**
     * The query offset is always "0", and count defaults to one result.
     */
    public class SuggestionUrl extends BaseUrl {
        private int count = 1;
        private String keyword = "";

        public SuggestionUrl(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public String build() {
            ServerConfig config = ServerConfig.getInstance();
            return config.server +
                    String.format(searchFormat, "suggestion", keyword, config.langCountry,
                            "0", String.valueOf(count), MainApplication.deviceId, AppLogger.getAppInfo(getContext()), firstOpenFlag);
        }

        public SuggestionUrl setCount(int count) {
            this.count = count;
            return this;
        }
    }

    public class PageFactory extends RequestFactory<PageUrl> {
        public PageUrl create(String keyword) {
            return new PageUrl(keyword);
        }
    }

    public class PageUrlFactory {
        public PageUrl create(int categoryId) {
            return new PageUrl(categoryId);
        }
    }

    public class PageUrl extends BaseUrl {
        private int page = 1;
        private int pageSize = 0;
        /**
         * -1 means keyword search; any id of 0 or less also falls to the keyword branch.
         */
        private int categoryId = -1;
        private String keyword = "";

        public PageUrl(int categoryId) {
            this.categoryId = categoryId;
        }

        public PageUrl(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public String build() {
            // The page size is at least 40 and the offset is zero-based. For example, page 3 with
            // size 20 gives size 40 and offset 80, and page 2 with size 50 gives offset 50. Page 0
            // would give a negative offset.
            int size = Math.max(pageSize, 40);
            int index = (page - 1) * size;
            ServerConfig config = ServerConfig.getInstance();
            // A positive category id selects the detail format; otherwise the keyword is searched.
            if (categoryId > 0) {
                return config.server +
                        String.format(ringtoneDetailFormat, String.valueOf(categoryId),
                                config.langCountry, String.valueOf(index),
                                String.valueOf(size), MainApplication.deviceId,
                                AppLogger.getAppInfo(getContext()), firstOpenFlag);
            }
            return config.server +
                    String.format(searchFormat, "ringtones", keyword,
                            config.langCountry, String.valueOf(index),
                            String.valueOf(size), MainApplication.deviceId,
                            AppLogger.getAppInfo(getContext()), firstOpenFlag);
        }

        public PageUrl setPageSize(int size) {
            this.pageSize = size;
            return this;
        }

        public PageUrl setPage(int page) {
            this.page = page;
            return this;
        }

    }

    public class WeeklyUrl extends BaseUrl {

        /**
         * No setter is shown, so the period is always "weekly".
         */
        private String period = "weekly";

        @Override
        public String build() {
            ServerConfig config = ServerConfig.getInstance();
            return config.server +
                    String.format(ServerConfig.weeklyFormat, config.langCountry, period, MainApplication.deviceId, AppLogger.getAppInfo(getContext()), firstOpenFlag);
        }

    }

    class FormatUrl extends BaseUrl {
        /**
         * Public and mutable; BoundUrlBuilder fills it with a different argument list.
         */
        public String format;

        public FormatUrl(String format) {
            this.format = format;
        }

        @Override
        public String build() {
            ServerConfig config = ServerConfig.getInstance();
            return config.server +
                    String.format(format, config.langCountry, MainApplication.deviceId, AppLogger.getAppInfo(getContext()), firstOpenFlag);
        }

    }

    public class PathUrl extends BaseUrl {

        String path;

        PathUrl(String path) {
            this.path = path;
        }

        @Override
        public String build() {
            return getDefaultDomain() +
                    "collections/" +
                    AppLogger.encodeSegment(AppLogger.appId) +
                    "/" +
                    path;
        }
    }

    public class TagUrl extends BaseUrl {

        private String tag = "", id = "";
        private boolean needAll = false;

        /**
         * A tag wins over an id. With neither set, the collection list is built on serverClt,
         * passing needAll as "true" or "false".
         */
        @Override
        public String build() {
            if (!TextUtils.isEmpty(tag)) {
                // Unlike the singleton-based urls, this reads the enclosing config's server.
                return getServer() +
                        String.format(tagFormat, "tag", tag, langCountry, MainApplication.deviceId, AppLogger.getAppInfo(getContext()), firstOpenFlag);
            }
            if (!TextUtils.isEmpty(id)) {
                return getServer() +
                        String.format(tagFormat, "id", id, langCountry, MainApplication.deviceId, AppLogger.getAppInfo(getContext()), firstOpenFlag);
            }

            return serverClt + String.format(collectionFormat, String.valueOf(needAll), langCountry, MainApplication.deviceId, AppLogger.getAppInfo(getContext()), firstOpenFlag);
        }

        public TagUrl setFetchAll() {
            this.needAll = true;
            return this;
        }

        public TagUrl setTag(String tag) {
            this.tag = tag;
            return this;
        }

    }

    private class OriginStorageUrl extends BaseUrl {

        @Override
        public String build() {
            String country = SettingsStore.getInstance().getCountry().toLowerCase();

            try {
                String orgServer = SettingsStore.getInstance().resolveOrgServer();
                // A resolved org server is joined to the format with "/". When it is empty or
                // resolving throws, the format alone is used, with the country lowercased.
                if (!TextUtils.isEmpty(orgServer)) {
                    String requestFormat = orgServer + "/" + originStorageFormat;

                    AppLogger.debug(">>>> originStorageReqUrl: " + orgServer);
                    return String.format(requestFormat, country, AppLogger.getAppInfo(getContext()));
                }
            } catch (NullPointerException | StringIndexOutOfBoundsException e) {
                AppLogger.error(e, "Error get haServer");
            }

            return String.format(ServerConfig.originStorageFormat, country, AppLogger.getAppInfo(getContext()));
        }
    }

    public class DownloadRequestFactory extends RequestFactory<DownloadUrl> {
        public DownloadUrl create(String downloadId, String action) {
            DownloadUrl downloadUrl = new DownloadUrl();
            downloadUrl.setDownloadId(downloadId);
            downloadUrl.setAction(action);
            return downloadUrl;
        }

        /**
         * The argument is used as a url path, so build() prefixes it with getDomainFor.
         */
        public DownloadUrl createWithId(String id) {
            return new DownloadUrl(id);
        }
    }

    public class DownloadUrl extends BaseUrl {
        private String downId = null;
        private String action = "down";
        private String url = "";

        public DownloadUrl() {
            // A null url makes build() use the download id instead.
            this.url = null;
        }

        public DownloadUrl(String url) {
            this.url = url;
        }

        @Override
        public String build() {
            // A path wins and gets the domain chosen for it, so "nhacchuongvn/a.mp3" uses
            // nhacchuongDomain when that is set. Next comes the id request; with neither, the
            // result is null.
            if (url != null && !url.isEmpty()) {
                return getDomainFor(url) + url;
            }

            if (downId != null && !downId.isEmpty()) {
                ServerConfig config = ServerConfig.getInstance();
                return config.server +
                        String.format(downloadFormat, downId, action, config.langCountry, MainApplication.deviceId, AppLogger.getAppInfo(getContext()));
            }

            return null;
        }

        public DownloadUrl setDownloadId(String downId) {
            this.downId = downId;
            return this;
        }

        DownloadUrl setAction(String action) {
            this.action = action;
            return this;
        }

    }

    public class ListUrl extends BaseUrl {

        @Override
        public String build() {
            return getServer() +
                    String.format(serverFormat, getLangCountry(), MainApplication.deviceId, AppLogger.getAppInfo(getContext()), firstOpenFlag);
        }

    }

    public class StatsUrl extends BaseUrl {
        @Override
        public String build() {
            return ServerConfig.getInstance().server +
                    String.format(statsFormat, AppLogger.getAppInfo(getContext()));
        }
    }

    public class QueryBuilder {
        QueryUrl query = null;

        QueryBuilder(boolean isPrimary) {
            // The secondary builder makes a FallbackQueryUrl, which targets serverNtfV2.
            query = isPrimary
                    ? new QueryUrl()
                    : new FallbackQueryUrl();
        }

        /**
         * Returns the same object each time, so a later with* call also changes a url that was
         * already returned.
         */
        public QueryUrl build() {
            return query;
        }

        public QueryBuilder withFirstOpenTime(String firstOpenTime) {
            query.setFirstOpenTime(firstOpenTime);
            return this;
        }

        public QueryBuilder withSeenIds(String seenIds) {
            query.setSeenIds(seenIds);
            return this;
        }

        public QueryBuilder withLastOpenTime(String lastOpenTime) {
            query.setLastOpenTime(lastOpenTime);
            return this;
        }

        QueryBuilder withFilter(String filter) {
            query.setFilter(filter);
            return this;
        }
    }

    public class QueryUrl extends BaseUrl {
        /**
         * The open times default to null, which String.format renders as "null".
         */
        protected String firstOpenTime;
        protected String seenIds = "0";
        protected String filter = "none";
        protected String lastOpenTime;

        public QueryUrl() {}

        @Override
        public String build() {
            return serverNtf +
                    String.format(noticeFormat, getLangCountry(), firstOpenTime, lastOpenTime, filter, seenIds, MainApplication.deviceId, AppLogger.getAppInfo(getContext()));
        }

        public void setFirstOpenTime(String firstOpenTime) {
            this.firstOpenTime = firstOpenTime;
        }

        public void setSeenIds(String seenIds) {
            // Empty seenIds become "0"; null seenIds throw.
            this.seenIds = seenIds.isEmpty() ? "0" : seenIds;
        }

        public void setLastOpenTime(String lastOpenTime) {
            this.lastOpenTime = lastOpenTime;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }
    }

    private class FallbackQueryUrl extends QueryUrl {

        private FallbackQueryUrl() {
            super();
        }

        @Override
        public String build() {
            // An empty result works as "no request": HttpLoader returns "" for an empty link
            // without touching the network.
            if (TextUtils.isEmpty(serverNtfV2)) {
                return "";
            }

            return serverNtfV2 +
                    String.format(noticeFormat, getLangCountry(), firstOpenTime, lastOpenTime, filter, seenIds, MainApplication.deviceId, AppLogger.getAppInfo(getContext()));
        }
    }

    /**
     * Has no members; the type parameter only records which url type a factory makes.
     */
    public abstract class RequestFactory<K extends BaseUrl> {}

    /**
     * A request url; its label is the url that build() makes.
     */
    public abstract static class BaseUrl extends Labeled {
        public abstract String build();

        @Override
        public String getLabel() {
            // The label is rebuilt on every call, so it reflects the current singleton and
            // settings.
            return build();
        }

        public String getUrl() {
            return build();
        }
    }

}

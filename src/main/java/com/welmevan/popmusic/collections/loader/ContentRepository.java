/*
 * Loads ringtone lists, collections, categories, search keywords, companion app lists and
 * notifications from URLs built by ServerConfig, and decodes each reply's JSON envelope with Gson.
 * Network reads go through fetchText or fetchPlain, which retry once and otherwise return an empty
 * string, so the parsers get either a document or empty text and hand back empty lists rather than
 * throwing. Several results are kept in static fields as process-wide caches, and an empty cache
 * is refetched on the next call. When a list is still empty and the full-data setting is on,
 * bundled lists from ContextInitializer are returned instead. Cached getters return new ArrayList
 * copies, except getCategories, which returns its cache list itself.
 */
package com.welmevan.popmusic.collections.loader;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.ContextInitializer;
import com.welmevan.popmusic.collections.model.App;
import com.welmevan.popmusic.collections.model.Category;
import com.welmevan.popmusic.collections.model.Collection;
import com.welmevan.popmusic.collections.model.Feedback;
import com.welmevan.popmusic.collections.model.Notify;
import com.welmevan.popmusic.collections.model.ObjectJson;
import com.welmevan.popmusic.collections.model.OriginStorage;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.tracking.Analytics;

import lib.net.callback.ResponseCallback;
import lib.net.http.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentRepository {
    /**
     * Tag passed to logError by the fetch and parse helpers.
     */
    private static final String TAG = "com.welmevan.popmusic.collections.u.b";
    /**
     * Filled by getKeywords; clearCaches swaps in a new empty list so the next call fetches again.
     */
    private static List<String> keywords = new ArrayList();
    /**
     * These caches start as null; isEmptyList treats null and empty alike, so an empty server
     * reply is fetched again on the next call.
     */
    private static List<Ringtone> topDownCache = null;
    private static List<Ringtone> newRingtoneCache = null;
    private static List<Ringtone> trendingCache = null;
    private static List<Ringtone> featuredCache = null;
    private static List<Collection> collectionCache = null;
    private static List<App> appCache = null;

    /**
     * Cleared and refilled in place, so the list getCategories has already handed out also sees
     * clearCaches and later refills.
     */
    private static List<Collection> categoryCache = new ArrayList();

    /**
     * Runs asynchronously: the JSON body is posted and the reply is only logged, so the caller
     * learns nothing about success. A missing FcmToken setting is sent as an empty string.
     */
    public static void sendFeedback(String content, String email, String feedbackType, int star) {
        Feedback feedback = new Feedback();
        String fcmToken = SettingsStore.getInstance().getString("FcmToken");
        feedback.setAppId(AppLogger.appId).setCountry(ServerConfig.getInstance().getLangCountry()).setMobileId(MainApplication.deviceId).setFCMToken(fcmToken).setContent(content).setEmail(email).setType(feedbackType).setStar(star);

        HttpRequest.post(ServerConfig.getInstance().statsRequest().getLabel(), new Gson().toJson(feedback), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                AppLogger.debug("Result post status:\n" + response);
            }
        });
    }

    /**
     * Synchronized on the class, so two callers can't both see an empty cache and fetch twice.
     */
    public synchronized static List<Ringtone> getTrending() {
        if (isEmptyList(trendingCache)) {
            trendingCache = parseRingtones(ServerConfig.getInstance().originUrl());
        }
        return copyList(trendingCache);
    }

    /**
     * Not cached. On page 1, if the reply is empty and full data is on, the bundled top-down list
     * is added after going through a HashSet, which drops entries equal under Ringtone's equals
     * and doesn't keep the bundled order.
     */
    public synchronized static List<Ringtone> getTopDownWorldwide(int pageNumber) {
        List<Ringtone> result = getRingtonesPaged("downworldwide", pageNumber, AppLogger.PAGE_SIZE);
        if (pageNumber == 1 && isEmptyAndFullData(result)) {
            result.addAll(new HashSet<Ringtone>(ContextInitializer.getTopDownRingtones()));
        }
        return result;
    }

    /**
     * The bundled fallback is returned directly, not copied, and the cache stays empty, so the
     * next call tries the network again. With full data off, an empty copy is returned.
     */
    public synchronized static List<Ringtone> getTopDown() {
        if (isEmptyList(topDownCache)) {
            topDownCache = parseRingtones(ServerConfig.getInstance().weeklyRequest());
            if (isEmptyAndFullData(topDownCache)) {
                return ContextInitializer.getTopDownRingtones();
            }
        }
        return copyList(topDownCache);
    }

    /**
     * Same pattern as getTopDown, falling back to the bundled new-ringtone list.
     */
    public synchronized static List<Ringtone> getNewRingtones() {
        if (isEmptyList(newRingtoneCache)) {
            newRingtoneCache = parseRingtones(ServerConfig.getInstance().originUrl());
            if (isEmptyAndFullData(newRingtoneCache)) {
                return ContextInitializer.getTopNewRingtones();
            }
        }
        return copyList(newRingtoneCache);
    }

    /**
     * URLEncoder turns spaces into "+", which is then rewritten as "%20": " pop rock " becomes
     * "pop%20rock". A literal "+" in the input is encoded as "%2B", so the replace doesn't touch
     * it. If encoding throws, the untrimmed input is returned.
     */
    private static String urlEncodeSpaces(String search) {
        String query = search;
        try {
            query = URLEncoder.encode(query.trim(), "UTF-8");
            query = query.replace("+", "%20");
        } catch (Exception exception) {
        }
        return query;
    }

    /**
     * Caches are set to empty lists rather than null; isEmptyList treats both the same, so each
     * getter fetches again. collectionCache and featuredCache aren't touched here.
     */
    public static void clearCaches() {
        keywords = new ArrayList<>();
        topDownCache = new ArrayList<>();
        trendingCache = new ArrayList<>();
        newRingtoneCache = new ArrayList<>();
        appCache = new ArrayList<>();
        categoryCache.clear();
    }

    /**
     * A blank tag returns an empty list without changing the current page. Each of the four fixed
     * tags sets its page, calls the page-change hook and returns that cached getter. Any other tag
     * is treated as a collection hashtag and fetched through the tag request with no caching.
     */
    public static List<Ringtone> loadByTab(String tag) {
        if (isBlank(tag)) {
            return new ArrayList<>();
        }
        List<Ringtone> list = new ArrayList<>();
        if (!isBlank(tag)) {
            if (AppLogger.TAG_TRENDING.equals(tag)) {
                MainApplication.getInstance().setCurrentPage(AppLogger.PageType.TRENDINGRINGTONE);
                AppLogger.onPageChanged();
                return getTrending();
            } else if (AppLogger.TAG_NEW_RINGTONE.equals(tag)) {
                MainApplication.getInstance().setCurrentPage(AppLogger.PageType.NEWRINGTONE);
                AppLogger.onPageChanged();
                return getNewRingtones();
            } else if (AppLogger.TAG_TOP_DOWN.equals(tag)) {
                MainApplication.getInstance().setCurrentPage(AppLogger.PageType.TOPDOWN);
                AppLogger.onPageChanged();
                return getTopDown();
            } else if (AppLogger.TAG_TOP_DOWN_WORLD.equals(tag)) {
                MainApplication.getInstance().setCurrentPage(AppLogger.PageType.TOPDOWNWORLD);
                AppLogger.onPageChanged();
                return getTopDownWorldwide(1);
            } else {
                // On the home page the page stays HOME and no open events are logged. Otherwise
                // the page becomes COLLECTION, so the event name is "e2_open_" plus the COLLECTION
                // page name.
                if (!AppLogger.PageType.HOME.equals(MainApplication.getInstance().getCurrentPage())) {
                    MainApplication.getInstance().setCurrentPage(AppLogger.PageType.COLLECTION);
                    String page = AppLogger.pageName(MainApplication.getInstance().getCurrentPage());
                    Analytics.getInstance().logEvent("e2_open_" + page);
                    AnalyticsTracker.getInstance().logScreenOpenCollection(tag);
                }
            }
            ServerConfig.TagUrl requestUrl = ServerConfig.getInstance().tagRequest();
            requestUrl.setTag(tag);
            list = parseRingtones(requestUrl);
        }
        return list;
    }

    public static List<Collection> getCollections() {
        return loadCollections(false);
    }

    /**
     * forceFetch skips the cache and asks for all tags. Its result is returned without the
     * Trending entry and without replacing the cache. A decoding exception is logged and leaves
     * the list empty.
     */
    private synchronized static List<Collection> loadCollections(boolean forceFetch) {
        if (isEmptyList(collectionCache) || forceFetch) {
            List<Collection> collections = new ArrayList<>();
            try {
                ServerConfig.TagUrl requestUrl = ServerConfig.getInstance().tagRequest();
                if (forceFetch) {
                    requestUrl.setFetchAll();
                }
                String doc = fetchRaw(requestUrl);
                if (!TextUtils.isEmpty(doc)) {
                    ObjectJson<Collection> json = new Gson().fromJson(doc, ObjectJson.getType(Collection.class));
                    AppLogger.debug("CollectionSize: " + json.getData().size());
                    collections.addAll(json.getData());
                }
            } catch (Exception e) {
                AppLogger.logError(e, TAG, "Exception");
            }
            if (forceFetch) {
                return collections;
            }
            // The synthetic first entry uses TAG_TRENDING for both name and hashtag, so picking it
            // routes through loadByTab to getTrending. Because it is always added, the cache is
            // non-empty after the first plain call, even when the fetch returned nothing, and
            // later plain calls reuse it.
            collections.add(0, new Collection().setName(AppLogger.TAG_TRENDING).setHashtag(AppLogger.TAG_TRENDING));
            collectionCache = collections;
        }
        return new ArrayList<>(collectionCache);
    }

    /**
     * Only the "keyword" field of the first data object is read. It is split on commas and each
     * part is trimmed: "pop, rock ,jazz" gives pop, rock and jazz. A missing field makes split
     * throw, and that is logged like any other fetch failure.
     */
    public synchronized static List<String> getKeywords() {
        String[] tempRank;
        if (isEmptyList(keywords)) {
            try {
                String rawRank = fetchRaw(ServerConfig.getInstance().rankRequest());
                if (!TextUtils.isEmpty(rawRank)) {
                    ObjectJson<LinkedTreeMap> json = new Gson().fromJson(rawRank, ObjectJson.getType(LinkedTreeMap.class));
                    if (json.getData().size() > 0) {
                        String keywordList = (String) json.getData().get(0).get("keyword");
                        tempRank = keywordList.split(",");
                        for (String keyword : tempRank) {
                            keyword = keyword.trim();
                            keywords.add(keyword);
                        }
                    }
                }
            } catch (Exception exception) {
                AppLogger.logError(exception, "getKeywords", "Exception: " + ServerConfig.getInstance().rankRequest());
            }
            // The bundled statistics list is returned directly and the keyword cache stays empty,
            // so the next call fetches again.
            if (isEmptyAndFullData(keywords)) {
                return ContextInitializer.getStatistics();
            }
        }
        return new ArrayList<>(keywords);
    }


    /**
     * Not synchronized and has no catch, so a Gson decoding error reaches the caller. Unlike the
     * ringtone getters, the bundled fallback here doesn't depend on the full-data setting. Each
     * category becomes a Collection that carries only its id and name.
     */
    public static List<Collection> getCategories() {
        List<Category> categories = new ArrayList<>();
        if (categoryCache.isEmpty()) {
            String data = fetchRaw(ServerConfig.getInstance().homeRequest());
            AppLogger.debug(">>>>>>>>>>> srcCategory: " + data);
            if (!TextUtils.isEmpty(data)) {
                ObjectJson<Category> categoryJson = new Gson().fromJson(data, ObjectJson.getType(Category.class));
                categories.addAll(categoryJson.getData());
            }
            if (categories.isEmpty()) {
                categories = ContextInitializer.getCategories();
            }
            categoryCache.clear();
            for (Category category : categories) {
                Collection collection = new Collection();
                collection.setId(category.getId());
                collection.setName(category.getName());
                categoryCache.add(collection);
            }
            return categoryCache;
        }
        return categoryCache;
    }

    /**
     * appCache is assigned a new list before the fetch, so the final copy works even when the
     * fetch or decoding throws. A cache that is still empty is fetched again on the next call.
     */
    public synchronized static List<App> getMoreApps() {
        try {
            if (appCache == null || appCache.size() == 0) {
                appCache = new ArrayList<>();
                String doc = fetchRaw(ServerConfig.getInstance().hotRequest());
                if (doc != null && doc.length() > 0) {
                    ObjectJson<App> json = new Gson().fromJson(doc, ObjectJson.getType(App.class));
                    appCache.addAll(json.getData());
                    l.a.a.h.b.a(doc);
                }
            }
            // A non-empty list is pushed to AppLogger as a copy on every call, including calls
            // served from the cache.
            if (appCache.size() > 0) {
                AppLogger.updateMoreApps(new ArrayList<>(appCache));
            }
        } catch (Exception e) {
            AppLogger.logError(e, "getMoreApps", "Exception: " + ServerConfig.getInstance().hotRequest().getLabel());
        }
        return new ArrayList<>(appCache);
    }

    /**
     * Uses the secondary builder with filter "none" and no seen ids, so nothing is filtered on
     * this side.
     */
    public static List<Notify> getNotifies() {
        ServerConfig.QueryBuilder builder = ServerConfig.getInstance().secondaryBuilder();
        builder.withFilter("none");
        return fetchNotifies(builder, new HashSet<String>());
    }

    /**
     * Open times are read as stored millisecond values and default to the current time. Seen ids
     * are joined with commas, so {"a","b"} is sent as "a,b" or "b,a", since a HashSet has no set
     * order. An empty built URL skips the request. Failures are logged and give an empty or partly
     * filled list.
     */
    public static List<Notify> fetchNotifies(ServerConfig.QueryBuilder builder, Set<String> seenIds) {
        List<Notify> result = new ArrayList<>();
        try {
            String firstOpen = String.valueOf(SettingsStore.getInstance().getLong("FirstOpenTime", System.currentTimeMillis()));
            String lastOpen = String.valueOf(SettingsStore.getInstance().getLong("LastOpenTime", System.currentTimeMillis()));

            builder.withFirstOpenTime(firstOpen);
            builder.withLastOpenTime(lastOpen);
            builder.withSeenIds(TextUtils.join(",", seenIds));

            Labeled url = builder.build();
            if (!TextUtils.isEmpty(url.getLabel())) {
                String doc = fetchPlain(url, false);
                if (!TextUtils.isEmpty(doc)) {
                    ObjectJson<Notify> json = new Gson().fromJson(doc, ObjectJson.getType(Notify.class));
                    // The ids are sent to the server, and replies are still filtered here, so a
                    // notification whose id is already in seenIds is never returned.
                    if (!seenIds.isEmpty()) {
                        for (Notify notify : json.getData()) {
                            if (seenIds.contains(notify.getId())) {
                                continue;
                            }
                            result.add(notify);
                        }
                    } else {
                        result.addAll(json.getData());
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e, "getNotifies", "Exception");
        }
        return result;
    }

    /**
     * Same flow as getNotifies, but through the primary builder with the caller's filter and seen
     * ids.
     */
    public static List<Notify> getNotifiesFor(String filter, Set<String> seenIds) {
        ServerConfig.QueryBuilder builder = ServerConfig.getInstance().primaryBuilder();
        builder.withFilter(filter);
        return fetchNotifies(builder, seenIds);
    }


    /**
     * The forced list is returned to the caller, and the cached list used by getCollections stays
     * as it was.
     */
    public static List<Collection> refreshCollections() {
        return loadCollections(true);
    }

    /**
     * Makes one direct load with no retry. Returns null when the reply is empty or anything
     * throws, so callers must handle null.
     */
    public static OriginStorage getOriginStorage() {
        try {
            String doc = HttpLoader.loadDataWithFlag(ServerConfig.getInstance().buildOriginStorageUrl(), false);
            if (!TextUtils.isEmpty(doc)) {
                return new Gson().fromJson(doc, OriginStorage.getType());
            }
        } catch (Exception exception) {
            AppLogger.logException(exception, "getOriginStorage");
        }
        return null;
    }

    /**
     * categoryId must be numeric: parseInt throws NumberFormatException, which isn't caught here.
     * Only page 1 is requested.
     */
    public static List<Ringtone> getRingtonesByCategory(String categoryId) {
        int id = Integer.parseInt(categoryId);
        ServerConfig.PageUrl url = ServerConfig.getInstance().categoryRequest().create(id);
        url.setPage(1);
        return parseRingtones(url);
    }

    /**
     * Each decoded ringtone is replaced by what online(true) returns before it is added. An empty
     * reply gives an empty list, and an exception leaves whatever was added before it.
     */
    public static List<Ringtone> parseRingtones(Labeled url) {
        List<Ringtone> result = new ArrayList<>();
        try {
            String doc = fetchRaw(url);
            if (doc != null && !doc.isEmpty()) {
                ObjectJson<Ringtone> json = new Gson().fromJson(doc, ObjectJson.getType(Ringtone.class));
                for (Ringtone ringtone : json.getData()) {
                    result.add(ringtone.online(true));
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e, TAG, "Exception");
        }
        return result;
    }

    private static String fetchRaw(Labeled url) {
        return fetchText(url, true);
    }

    /**
     * allowCache chooses HttpLoader.getData over loadData. On any exception the retry always uses
     * loadData, whatever allowCache was, so a failed cached read falls back to a direct load. Two
     * failures give "".
     */
    public static String fetchText(Labeled url, boolean allowCache) {
        try {
            if (allowCache) {
                return HttpLoader.getData(url.getLabel());
            }
            return HttpLoader.loadData(url.getLabel());
        } catch (Exception e) {
            AppLogger.logError(e, TAG, "Exception");
            try {
                return HttpLoader.loadData(url.getLabel());
            } catch (Exception retryError) {
                AppLogger.logError(retryError, TAG, "Exception");
            }
        }
        return "";
    }

    /**
     * Retries the same call once with the same flag, then gives "" after two failures.
     */
    public static String fetchPlain(Labeled url, boolean reportFailure) {
        try {
            return HttpLoader.loadDataWithFlag(url.getLabel(), reportFailure);
        } catch (Exception e) {
            AppLogger.logError(e, TAG, "Exception");
            try {
                return HttpLoader.loadDataWithFlag(url.getLabel(), reportFailure);
            } catch (Exception retryError) {
                AppLogger.logError(retryError, TAG, "Exception");
            }
        }
        return "";
    }

    /**
     * Unlike urlEncodeSpaces, spaces stay as "+" here. Results aren't passed through online(true).
     * A null query throws inside the try, which logs it and returns an empty list.
     */
    public static List<Ringtone> searchRingtones(String query, int topN) {
        List<Ringtone> results = new ArrayList<>();
        try {
            ServerConfig.SuggestionUrl url = ServerConfig.getInstance().suggestionRequest().create(URLEncoder.encode(query.trim(), "UTF-8"));
            url.setCount(topN);
            String doc = fetchRaw(url);
            if (doc != null && doc.length() > 0) {
                ObjectJson<Ringtone> json = new Gson().fromJson(doc, ObjectJson.getType(Ringtone.class));
                results.addAll(json.getData());
            }
        } catch (Exception exception) {
            AppLogger.logError(exception, "getSuggestion", "Exception");
        }
        return results;
    }

    /**
     * Whitespace-only text counts as blank.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static boolean isEmptyList(List<?> items) {
        return items == null || items.isEmpty();
    }

    /**
     * The bundled fallbacks apply only when this is true: the list is null or empty and the
     * full-data setting is on.
     */
    private static boolean isEmptyAndFullData(List<?> items) {
        return isEmptyList(items) && SettingsStore.getInstance().isFullData();
    }

    /**
     * items must not be null. Callers pass only caches just filled by parseRingtones, which never
     * returns null.
     */
    private static List<Ringtone> copyList(List<Ringtone> items) {
        return new ArrayList<>(items);
    }

    /**
     * Not synchronized and has no bundled fallback; an empty reply is fetched again on the next
     * call.
     */
    public static List<Ringtone> getFeaturedRingtones() {
        if (isEmptyList(featuredCache)) {
            featuredCache = parseRingtones(ServerConfig.getInstance().listRequest());
        }
        return copyList(featuredCache);
    }


    /**
     * appCache is null until getMoreApps or clearCaches sets it, and copying null throws, so one
     * of those must run first.
     */
    public static void publishMoreApps() {
        AppLogger.updateMoreApps(new ArrayList<App>(appCache));
    }

    /**
     * The page size is left at the PageUrl default; getRingtonesPaged sets it explicitly.
     */
    public static List<Ringtone> getRingtonesByTag(String tag, int pageNumber) {
        ServerConfig.PageUrl url = ServerConfig.getInstance().pageRequest().create(urlEncodeSpaces(tag.trim()));
        url.setPage(pageNumber);
        return parseRingtones(url);
    }

    public static List<Ringtone> getRingtonesPaged(String keyword, int pageNumber, int pageSize) {
        ServerConfig.PageUrl url = ServerConfig.getInstance().pageRequest().create(urlEncodeSpaces(keyword.trim()));
        url.setPage(pageNumber);
        url.setPageSize(pageSize);
        return parseRingtones(url);
    }

}

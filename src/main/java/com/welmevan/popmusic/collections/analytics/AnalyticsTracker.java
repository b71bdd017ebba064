/*
 * Collects usage events in memory and posts them to a configured endpoint as one JSON array. Each
 * record call appends an object with the event, value, current language and time. Once 20 are
 * pending it tries to send them, but nothing goes out until startMonitoring has run and an
 * endpoint is set, and events keep building up until then. The many log and track methods only
 * choose the event name and value. State is guarded by the instance lock, so records from
 * different threads do not interleave with a flush.
 */
package com.welmevan.popmusic.collections.analytics;

import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.model.Ringtone;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.net.http.HttpRequest;

/**
 * The app's own usage monitoring: events are queued and, once monitoring is started with an
 * endpoint from the config, posted there as a JSON array in batches.
 */
public class AnalyticsTracker {
    /**
     * The number of pending events at which record triggers a flush.
     */
    private static final int BATCH_SIZE = 20;
    private static AnalyticsTracker instance;
    /**
     * Replaced with a fresh array after each post; the JSON text is built before the reset.
     */
    private JSONArray pending = new JSONArray();
    /**
     * Empty until setEndpoint runs, and flush sends nothing while it is blank.
     */
    private String endpoint = "";
    private String language = "";
    private boolean monitoring;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Setting the endpoint does not flush by itself; the queue goes out on startMonitoring or on
     * the next full batch.
     */
    public synchronized void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public synchronized void setLanguage(String language) {
        this.language = language;
    }

    public synchronized void startMonitoring() {
        // Sends anything queued before monitoring began, if an endpoint is already set.
        monitoring = true;
        flush();
    }

    public void trackEvent(String event) {
        record(event, "");
    }

    public void trackConfigSource(String source) {
        record("config_source", source);
    }

    public void trackConfigFailure(String source) {
        record("config_failure", source);
    }

    public void trackCountrySource(String source) {
        record("country_source", source);
    }

    public void trackUsageMinutes(int minutes) {
        record("usage_minutes", String.valueOf(minutes));
    }

    public void logEvent(String event) {
        trackEvent(event);
    }

    public void logAction(String action) {
        record("action", action);
    }

    public void logScreenOpenCollection(String tag) {
        record("open_collection", tag);
    }

    public void logScreenOpenCate(String title) {
        record("open_category", title);
    }

    public void logAdShown(String type, String result) {
        record("ad_" + type, result);
    }

    public void logAdResult(String type, String result) {
        logAdShown(type, result);
    }

    public void logInvite(String action, String source) {
        record("invite_" + action, source);
    }

    public void logSearchOpen(String from) {
        record("search_open", from);
    }

    public void logSearchKeyword(String event, String keyword) {
        record(event, keyword);
    }

    public void logRequestNewRingtone(String screen) {
        record("request_ringtone", screen);
    }

    public void logFeedbackHard(String key) {
        record("feedback_hard_to_use", key);
    }

    public void logOpenFromNotify() {
        record("open_from_notify", "");
    }

    public void logPlayIconClick(String page) {
        record("play_icon_click", page);
    }

    public void logPlayCount(Ringtone ringtone) {
        // The value joins id, position and duration; for example, id 42 at position 1500 of 30000
        // gives 42:1500/30000.
        record("play", ringtone.getId() + ":" + ringtone.getCurrentPosition() + "/" + ringtone.getDuration());
    }

    public void logPlayError(Ringtone ringtone) {
        record("play_error", ringtone.getId());
    }

    public void logFavorite(Ringtone ringtone) {
        record("favorite", ringtone.getId());
    }

    public void logDownload(Ringtone ringtone, String screen) {
        record("download_" + screen, ringtone.getId());
    }

    public void logDownloadDuration(Ringtone ringtone, String millis) {
        record("download_duration", ringtone.getId() + ":" + millis);
    }

    public void logSetRingtone(Ringtone ringtone, String typeKey) {
        record("set_" + typeKey, ringtone.getId());
    }

    /**
     * Sends what is queued and stops monitoring.
     */
    public synchronized void shutdown() {
        // flush runs while monitoring is still true, so the last events are sent before it stops.
        flush();
        monitoring = false;
    }

    public void release() {
        shutdown();
    }

    private synchronized void record(String event, String value) {
        try {
            pending.put(new JSONObject().put("event", event).put("value", value).put("lang", language)
                    .put("time", System.currentTimeMillis()));
        } catch (Exception e) {
            AppLogger.logError(e, "AnalyticsTracker");
        }
        // Checked after each append. When monitoring is off or there is no endpoint, flush returns
        // at once and the queue grows past 20.
        if (pending.length() >= BATCH_SIZE) {
            flush();
        }
    }

    private void flush() {
        if (!monitoring || AppLogger.isEmpty(endpoint) || pending.length() == 0) {
            return;
        }
        // The response callback only logs the reply. The queue is cleared as soon as the call
        // returns, without waiting for the response.
        HttpRequest.post(endpoint, pending.toString(), response -> AppLogger.logDebug("Monitoring sent: " + response));
        pending = new JSONArray();
    }
}

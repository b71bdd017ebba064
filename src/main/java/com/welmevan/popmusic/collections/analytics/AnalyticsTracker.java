package com.welmevan.popmusic.collections.analytics;

import com.welmevan.popmusic.collections.common.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.net.http.HttpRequest;

/**
 * The app's own usage monitoring: events are queued and, once monitoring is started with an
 * endpoint from the config, posted there as a JSON array in batches.
 */
public class AnalyticsTracker {
    private static final int BATCH_SIZE = 20;
    private static AnalyticsTracker instance;
    private JSONArray pending = new JSONArray();
    private String endpoint = "";
    private String language = "";
    private boolean monitoring;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public synchronized void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public synchronized void setLanguage(String language) {
        this.language = language;
    }

    public synchronized void startMonitoring() {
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

    public void logScreenOpenCollection(String tag) {
        record("open_collection", tag);
    }

    /**
     * Sends what is queued and stops monitoring.
     */
    public synchronized void shutdown() {
        flush();
        monitoring = false;
    }

    private synchronized void record(String event, String value) {
        try {
            pending.put(new JSONObject().put("event", event).put("value", value).put("lang", language)
                    .put("time", System.currentTimeMillis()));
        } catch (Exception e) {
            AppLogger.logError(e, "AnalyticsTracker");
        }
        if (pending.length() >= BATCH_SIZE) {
            flush();
        }
    }

    private void flush() {
        if (!monitoring || AppLogger.isEmpty(endpoint) || pending.length() == 0) {
            return;
        }
        HttpRequest.post(endpoint, pending.toString(), response -> AppLogger.logDebug("Monitoring sent: " + response));
        pending = new JSONArray();
    }
}

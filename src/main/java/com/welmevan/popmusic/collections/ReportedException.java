package com.welmevan.popmusic.collections;

import com.welmevan.popmusic.collections.prefs.SettingsStore;

public class ReportedException extends Exception {

    public ReportedException(String url, Throwable e) {
        super("Country: " + SettingsStore.getInstance().getStringOrDefault("setting_country", "OT") + " msg: " + url.replace("http://", "") + " :: " + e.getMessage(), e);
    }
}

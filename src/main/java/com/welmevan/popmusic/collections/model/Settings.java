/*
 * Settings held for one country: a page id and the ringtone list. The list starts empty, and
 * pageId has no setter here.
 */
package com.welmevan.popmusic.collections.model;

import java.util.ArrayList;
import java.util.List;

public class Settings {
    private String country;
    private String pageId;
    private List<Ring> ringtones = new ArrayList<>();

    public Settings(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers change these settings.
     */
    public List<Ring> getRingtones() {
        return ringtones;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRingtones(List<Ring> ringtones) {
        this.ringtones = ringtones;
    }
}

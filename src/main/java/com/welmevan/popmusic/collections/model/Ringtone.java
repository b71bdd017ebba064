package com.welmevan.popmusic.collections.model;

import com.google.gson.Gson;

/**
 * A ringtone from the server lists, the bundled data or the local stores. toString() is its JSON,
 * which parse() reads back; the cached sets store ringtones in that form. Two ringtones are equal
 * when their ids are, whatever their flags.
 */
public class Ringtone {
    private String id = "";
    private String name = "";
    private String url = "";
    private String file = "";
    // Server and bundled entries are online; downloads are stored with online=false.
    private boolean online = true;
    private boolean favorite = false;
    private int index = 0;
    /**
     * Transient fields are skipped by Gson, so toString() leaves out the loading state, loading
     * time and play position, and parse() brings them back at their defaults.
     */
    private transient boolean loading = false;
    private transient long loadingTime = 0;
    private int duration = 0;
    private transient int currentPosition = 0;
    /**
     * There is no setter for this field; it is filled only from parsed JSON and is otherwise 0.
     */
    private long createdDate = 0;

    public Ringtone() {
    }

    public static Ringtone newRingtone(String id, String name, String url) {
        Ringtone ringtone = new Ringtone();
        ringtone.id = id;
        ringtone.name = name;
        ringtone.url = url;
        return ringtone;
    }

    /**
     * Returns null for text that is not a stored ringtone.
     */
    public static Ringtone parse(String json) {
        // Gson returns null for empty input and throws a RuntimeException on malformed JSON, so
        // both cases come out as null.
        try {
            return new Gson().fromJson(json, Ringtone.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public boolean isOnline() {
        return online;
    }

    public Ringtone online(boolean online) {
        this.online = online;
        return this;
    }

    public Ringtone file(String file) {
        this.file = file;
        return this;
    }

    /**
     * This is the same as file(String).
     */
    public Ringtone setFile(String file) {
        return file(file);
    }

    public boolean favorite() {
        return favorite;
    }

    public Ringtone favorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public Ringtone setIndex(int index) {
        this.index = index;
        return this;
    }

    public boolean isLoading() {
        return loading;
    }

    public Ringtone setLoading(boolean loading) {
        this.loading = loading;
        return this;
    }

    public Ringtone setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public Ringtone setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    @Override
    public boolean equals(Object o) {
        // A null id becomes "null" here, so two null ids are equal and the check does not throw.
        return o instanceof Ringtone && String.valueOf(id).equals(String.valueOf(((Ringtone) o).id));
    }

    @Override
    public int hashCode() {
        // This uses the same id text as equals(), so hash sets keep one ringtone per id whatever
        // its flags.
        return String.valueOf(id).hashCode();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

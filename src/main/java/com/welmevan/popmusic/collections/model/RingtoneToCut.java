/*
 * A ringtone entry that is passed around as JSON. It has Gson type tokens for a single entry and
 * for a list, and toString serializes the entry back to JSON. Its identity rests on its url,
 * falling back to its id, and the local file path stands in for an empty url.
 */
package com.welmevan.popmusic.collections.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class RingtoneToCut {
    private String id = "";
    private String name = "";
    private String url = "";
    private String file = "";

    public RingtoneToCut(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List element type, which a plain class
     * literal loses, so Gson can rebuild typed entries.
     */
    public static Type getListType() {
        return new TypeToken<List<RingtoneToCut>>() {
        }.getType();
    }

    public static Type getType() {
        return new TypeToken<RingtoneToCut>() {
        }.getType();
    }

    public static RingtoneToCut newRingtone(String id, String name, String url, String file) {
        return new RingtoneToCut(id, name, url).file(file);
    }

    @Override
    public boolean equals(Object o) {
        // super.equals only matches the same instance; two objects are otherwise equal when they
        // have the same non-empty url, or failing that the same id. Gson may leave either null.
        if (super.equals(o)) {
            return true;
        }
        if (o instanceof RingtoneToCut) {
            if (url != null && !url.isEmpty() && url.equals(((RingtoneToCut) o).url)) {
                return true;
            } else if (getId() != null && getId().equals(((RingtoneToCut) o).getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fluent setter used by newRingtone. It returns this so calls can be chained, and does the
     * same job as setFile.
     */
    public RingtoneToCut file(String file) {
        this.file = file;
        return this;
    }

    public String getFile() {
        return file;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * This getter mutates the object. With a null or empty url, file is copied into url, so later
     * equals and isRingtone calls compare the file path. For example, url "" and file "/a.mp3"
     * returns "/a.mp3" and keeps it.
     */
    public String getUrl() {
        if (url == null || url.isEmpty()) {
            url = file;
        }
        return url;
    }

    /**
     * An entry counts as playable when it has either a non-empty url or a non-empty file. An entry
     * with only id and name does not.
     */
    public boolean isRingtone() {
        return (url != null && !url.isEmpty()) || (file != null && !file.isEmpty());
    }

    public RingtoneToCut name(String name) {
        this.name = name;
        return this;
    }

    public RingtoneToCut setFile(String file) {
        this.file = file;
        return this;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A new Gson is built on every call, so each call reflects the current field values.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this, getType());
    }
}

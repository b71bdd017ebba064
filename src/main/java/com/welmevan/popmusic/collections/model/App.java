/*
 * Holds an app entry's id, name, link and image link, each starting as an empty string, so the
 * getters do not return null unless a value was set to null; only the id has a setter, which
 * returns the entry for chaining.
 */
package com.welmevan.popmusic.collections.model;

/**
 * A "more apps" entry from the server's hot list.
 */
public class App {
    private String id = "";
    private String name = "";
    private String url = "";
    private String urlImg = "";

    public String getId() {
        return id;
    }

    public App setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlImg() {
        return urlImg;
    }
}

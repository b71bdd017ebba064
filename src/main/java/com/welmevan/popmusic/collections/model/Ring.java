/*
 * A read-only ringtone record with an id, name, path and two counters kept as strings. With no
 * constructor or setters, the fields keep these defaults unless something fills them reflectively.
 */
package com.welmevan.popmusic.collections.model;

public class Ring {
    private String id = "";
    private String name = "";
    private String path = "";
    private String countDown = "0";
    private String like = "0";

    public String getCountDown() { return countDown; }

    public String getId() { return id; }

    public String getLike() { return like; }

    public String getName() { return name; }

    public String getPath() { return path; }
}

/*
 * Describes one notification as a Gson-serializable record with id, type, description, target
 * object, countries, times and name. A new instance starts with empty times and type normal. The
 * copy constructor clones another instance field by field, and toString returns the JSON form.
 */
package com.welmevan.popmusic.collections.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Notify {

    private String id ;

    private String type;

    private String description;

    private String objectId;

    private String countries;

    private String time;

    private String timeOrigin;

    private String name;

    public Notify()
    {
        time = "";
        timeOrigin = "";
        type = "normal";
    }
    public Notify(Notify notify)
    {
        // this() sets the defaults first, so a null source yields a plain default notification.
        this();
        if(notify != null) {
            // Every field is copied even when it is null in the source, overwriting the defaults:
            // a source whose type is null gives a copy with type null, not normal. The fields are
            // String references, so the copy shares them, which cannot cause trouble because
            // strings are immutable.
            this.setId(notify.getId());
            this.setType(notify.getType());
            this.setDescription(notify.getDescription());
            this.setObjectId(notify.getObjectId());
            this.setCountries(notify.getCountries());
            this.setTime(notify.getTime());
            this.setTimeOrigin(notify.getTimeOrigin());
            this.setName(notify.getName());
        }
    }

    public static Type getFlType() {
        return new TypeToken<Notify>() {
        }.getType();
    }

    public String getId() {
        return id;
    }

    public Notify setId(String id) {
        this.id = id;
        return this;
    }

    public String getType() {
        return type;
    }

    public Notify setType(String type) {
        this.type = type;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Notify setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getObjectId() {
        return objectId;
    }

    public Notify setObjectId(String objectId) {
        this.objectId = objectId;
        return this;
    }

    public String getCountries() {
        return countries;
    }

    public Notify setCountries(String countries) {
        this.countries = countries;
        return this;
    }

    public String getTime() {
        return time;
    }

    public Notify setTime(String time) {
        this.time = time;
        return this;
    }

    public String getTimeOrigin() {
        return timeOrigin;
    }

    public Notify setTimeOrigin(String timeOrigin) {
        this.timeOrigin = timeOrigin;
        return this;
    }

    public String getName() {
        return name;
    }

    public Notify setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // Gson leaves null fields out by default, so an unset description or name is absent from
        // the string.
        return gson.toJson(this, Notify.getFlType());
    }
}

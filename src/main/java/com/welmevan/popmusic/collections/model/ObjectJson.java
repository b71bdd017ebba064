/*
 * Wraps a server response: a status, a message and a list of data items of type T.
 */
package com.welmevan.popmusic.collections.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ObjectJson<T> {
    private String status;

    private String message;

    private List<T> data;

    /**
     * Erasure hides T at run time, so this picks a TypeToken with the concrete argument for each
     * known class. Any other class gets ObjectJson<?>, which leaves Gson to read the items without
     * a concrete element type.
     */
    @SuppressWarnings("unchecked")
    public static Type getType(Class<?> cls)
    {
        return (
                (cls ==  Category.class ? new TypeToken<ObjectJson<Category>>() {
                } : (cls == Collection.class ? new TypeToken<ObjectJson<Collection>>() {
                } : (cls == Ringtone.class ? new TypeToken<ObjectJson<Ringtone>>() {
                } : (cls == Settings.class ? new TypeToken<ObjectJson<Settings>>() {
                } : (cls == Notify.class ? new TypeToken<ObjectJson<Notify>>() {
                } : (cls == App.class ? new TypeToken<ObjectJson<App>>() {
                } : new TypeToken<ObjectJson<?>>() {
                }))))))
        ).getType();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<T> getData() {
        // Never returns null: a missing list gives a fresh empty ArrayList, so items added to it
        // are not kept.
        return null == data ? new ArrayList<T>() : data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}

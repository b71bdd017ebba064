/*
 * Gson model of storage settings holding the origin, folder support, storageNCVN and language
 * values, with toString giving the JSON form.
 */
package com.welmevan.popmusic.collections.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class OriginStorage {

    private String storageOrigin;
    private String folderSupport;
    private String storageNCVN;

    private String lang;

    public static Type getType() {
        return new TypeToken<OriginStorage>() {
        }.getType();
    }

    public String getStorageOrigin() {
        return storageOrigin;
    }

    public String getFolderSupport() {
        return folderSupport;
    }

    public String getStorageNCVN() {
        return storageNCVN;
    }

    public String getLang() {
        // A null or empty lang gives en_OT, the same string MyLocale.getLocale produces for its
        // defaults.
        return TextUtils.isEmpty(lang) ? "en_OT" : lang;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this, OriginStorage.getType());
    }
}

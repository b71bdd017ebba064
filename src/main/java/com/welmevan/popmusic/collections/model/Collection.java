/*
 * Models a ringtone collection read from and written to JSON with Gson. setIndex turns the hashtag
 * into a sort position, first forcing the hashtag for two special ids, and equality matches on id
 * or hashtag.
 */
package com.welmevan.popmusic.collections.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Collection {
    private String name;

    private String id;

    public String url;

    private String hashtag;

    private int index;

    private String ntfTitle;

    /**
     * Gson needs these TypeToken instances to keep the generic argument, List<Collection> in
     * particular, which erasure would otherwise lose.
     */
    public static Type getType() {
        return new TypeToken<Collection>() {
        }.getType();
    }

    public static Type getListType() {
        return new TypeToken<List<Collection>>() {
        }.getType();
    }

    public Collection setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public Collection setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getHashtag() {
        return hashtag;
    }

    public Collection setHashtag(String hashtag) {
        this.hashtag = hashtag;
        return this;
    }

    public String getNtfTitle() {
        return ntfTitle;
    }

    public void setNtfTitle(String ntfTitle) {
        this.ntfTitle = ntfTitle;
    }

    /**
     * getUrlImg and setImages read and write the public field url.
     */
    public String getUrlImg() {
        return url;
    }

    public void setImages(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this, Collection.getType());
    }

    public int getIndex() {
        return index;
    }

    public void setIndex() {
        // The ids requestList and nativeAd overwrite the hashtag with the same word, which then
        // falls to the default index below.
        if (getId() != null && getId().equals("requestList")) {
            setHashtag("requestList");
        }

        if (getId() != null && getId().equals("nativeAd"))
            setHashtag("nativeAd");
        // With no hashtag the index is left as it was, which is 0 on a fresh object, the same
        // value topTrending gets.
        if (getHashtag() == null)
            return;
        switch (getHashtag()) {
            case "topTrending":
                this.index = 0;
                break;
            case "newringtone":
                this.index = 1;
                break;
            case "topdown":
                this.index = 2;
                break;
            case "downworldwide":
                this.index = 3;
                break;
            case "popringtone":
                this.index = 4;
                break;
            case "rapringtone":
                this.index = 5;
                break;
            case "rockringtone":
                this.index = 6;
                break;
            case "kpop":
                this.index = 7;
                break;
            default:
                // Any other hashtag sorts after the eight known ones: for example rapringtone
                // gives 5, while requestList gives 10000000.
                this.index = 10000000;
                break;
        }
    }

    /**
     * Two collections are equal when either the id or the hashtag matches; a missing (null) field
     * matches nothing.
     */
    @Override
    public boolean equals(final Object obj) {
        // Object's equals is an identity check, so the same instance always matches.
        if (super.equals(obj)) {
            return true;
        }

        if (obj instanceof Collection) {
            return (id != null && id.equals(((Collection) obj).id)) ||
                    (hashtag != null && hashtag.equals(((Collection) obj).hashtag)) ;
        }

        return false;
    }

    /**
     * Equal collections may share only the id or only the hashtag, so neither field can be
     * hashed: all collections share one hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}

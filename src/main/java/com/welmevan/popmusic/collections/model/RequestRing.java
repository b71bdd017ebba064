/*
 * Collects a user's ringtone request: title, singer, language, contact email, and app, device and
 * push-token identifiers, plus a type. Every setter returns this, so a request can be built in one
 * chained expression.
 */
package com.welmevan.popmusic.collections.model;

public class RequestRing {

    private String title;

    private String lang;

    private String email;

    private String appId;

    /**
     * The FCM token accessors read and write uFCMToken, as in Feedback.
     */
    private String uFCMToken;

    private String mobileId;

    private String singer;

    private String type;

    public RequestRing()
    {
        // The type starts as new, so a request built without setType still has a type; calling
        // setType(null) would clear it.
        type  = "new";
    }
    public String getTitle() {
        return title;
    }

    public String getLang() {
        return lang;
    }

    public String getEmail() {
        return email;
    }

    public String getAppId() {
        return appId;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getSinger() {
        return singer;
    }

    public String getFCMToken() {
        return uFCMToken;
    }

    public String getType() {
        return type;
    }

    public RequestRing setTitle(String title) {
        this.title = title;
        return this;
    }

    public RequestRing setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public RequestRing setEmail(String email) {
        this.email = email;
        return this;
    }

    public RequestRing setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public RequestRing setMobileId(String mobileId) {
        this.mobileId = mobileId;
        return this;
    }

    public RequestRing setSinger(String singer) {
        this.singer = singer;
        return this;
    }

    public RequestRing setType(String type) {
        this.type = type;
        return this;
    }

    public RequestRing setFCMToken(String fcmToken) {
        this.uFCMToken = fcmToken;
        return this;
    }
}

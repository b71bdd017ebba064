/*
 * Carries one piece of user feedback: the text, a star rating, a type, contact email, country,
 * device details, and app, device and push-token identifiers. Every setter returns this, so a
 * submission can be built in one chained expression.
 */
package com.welmevan.popmusic.collections.model;

public class Feedback {

    private String appId;

    private String content;

    private String country;

    private String deviceInfo;

    private String email;

    private String mobileId;

    private String type;

    /**
     * The FCM token accessors read and write this field, so a field-based JSON mapper such as Gson
     * would use the key uFCMToken rather than a name taken from the accessors.
     */
    private String uFCMToken;

    /**
     * The rating is an int and stays 0 when setStar is never called.
     */
    private int star;

    public String getAppId() {
        return appId;
    }

    public String getContent() {
        return content;
    }

    public String getCountry() {
        return country;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getEmail() {
        return email;
    }

    public String getFCMToken() {
        return uFCMToken;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getType() {
        return type;
    }

    public Feedback setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public Feedback setContent(String content) {
        this.content = content;
        return this;
    }

    public Feedback setCountry(String country) {
        this.country = country;
        return this;
    }

    public Feedback setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public Feedback setEmail(String email) {
        this.email = email;
        return this;
    }

    public Feedback setMobileId(String mobileId) {
        this.mobileId = mobileId;
        return this;
    }

    public Feedback setType(String type) {
        this.type = type;
        return this;
    }

    public Feedback setFCMToken(String fcmToken) {
        this.uFCMToken = fcmToken;
        return this;
    }

    public Feedback setStar(int star) {
        this.star = star;
        return this;
    }
}

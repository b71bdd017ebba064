// Stand-in for Firebase Remote Config (not served here): it has fetched nothing, so every key
// answers "" and the last fetch status is "no fetch yet"; the app's own fallbacks then run.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }

    public Info getInfo() {
        return new Info();
    }

    public static class Info {
        public int getLastFetchStatus() {
            return LAST_FETCH_STATUS_NO_FETCH_YET;
        }
    }
}

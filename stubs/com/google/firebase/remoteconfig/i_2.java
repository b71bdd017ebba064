// Stand-in for Firebase Remote Config under the short names MainApplication calls: e() =
// getInstance(), g(key) = getString(key), d() = getInfo().
package com.google.firebase.remoteconfig;

public class i_2 extends FirebaseRemoteConfig {
    public static i_2 e() {
        return (i_2) getInstance();
    }

    public String g(String key) {
        return getString(key);
    }

    public Info d() {
        return getInfo();
    }
}

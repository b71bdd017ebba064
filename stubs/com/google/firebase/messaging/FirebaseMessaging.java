// Stand-in for Firebase Messaging (not served here), under the short names the app calls:
// f() = getInstance(), q(boolean) = setAutoInitEnabled(boolean), which is logged.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging f() {
        return INSTANCE;
    }

    public void q(boolean enabled) {
        Log.d("FirebaseMessaging", "auto init " + enabled);
    }
}

// Stand-in for Firebase (not served here): the start-up call MainApplication makes; nothing to set up.
package com.google.firebase;

import android.content.Context;

public final class SecurityToken {
    public static void g(Context context) {
    }
}

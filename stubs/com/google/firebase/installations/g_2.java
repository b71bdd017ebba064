// Stand-in for Firebase Installations (not served here), under the short names the app calls:
// k() = getInstance(), a(boolean) = getToken(boolean), which returns a task completed with a new
// token; the task's b(listener) = addOnCompleteListener, o() = isSuccessful, j() = getException,
// k() = getResult, and the result's b() = getToken.
package com.google.firebase.installations;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class g_2 {
    private static final g_2 INSTANCE = new g_2();
    private String token;

    public static g_2 k() {
        return INSTANCE;
    }

    public synchronized TokenTask a(boolean forceRefresh) {
        if (token == null || forceRefresh) {
            // A random UUID made locally here; the SDK gets its token from a server.
            token = UUID.randomUUID().toString();
        }
        return new TokenTask(new TokenResult(token));
    }

    public interface OnComplete {
        void a(TokenTask task);
    }

    public static class TokenResult {
        private final String token;

        TokenResult(String token) {
            this.token = token;
        }

        public String b() {
            return token;
        }
    }

    public static class TokenTask {
        private final TokenResult result;

        TokenTask(TokenResult result) {
            this.result = result;
        }

        public TokenTask b(OnComplete listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
            return this;
        }

        public boolean o() {
            return result != null;
        }

        public Exception j() {
            return null;
        }

        public TokenResult k() {
            return result;
        }
    }
}

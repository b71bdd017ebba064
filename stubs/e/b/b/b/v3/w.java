// Stand-in for ExoPlayer (obfuscated e.b.b.b.v3.w = upstream.DefaultHttpDataSource) written for this build.
package e.b.b.b.v3;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP data source: holds the User-Agent and request properties that MediaPlayer sends as headers.
 * Redirects (including http/https ones) are followed by MediaPlayer's own HTTP stack.
 */
public final class w implements a0 {
    private final String userAgent;
    /** Kept for reference only: MediaPlayer's HTTP stack follows http/https redirects itself. */
    private final boolean allowCrossProtocolRedirects;
    private final Map<String, String> requestProperties = new LinkedHashMap<>();

    private w(String userAgent, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public synchronized void e(String name, String value) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        // A null value removes the header here; ExoPlayer's setRequestProperty rejects null.
        if (value == null) {
            requestProperties.remove(name);
        } else {
            requestProperties.put(name, value);
        }
    }

    @Override
    public synchronized Map<String, String> requestHeaders(Uri uri) {
        Map<String, String> headers = new LinkedHashMap<>();
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        headers.putAll(requestProperties);
        return headers;
    }

    /** DefaultHttpDataSource.Factory. */
    public static final class b implements o.a {
        private String userAgent;
        private boolean allowCrossProtocolRedirects;

        public b() {
        }

        /** setUserAgent(String). */
        public b d(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /** setAllowCrossProtocolRedirects(boolean). */
        public b c(boolean allowCrossProtocolRedirects) {
            this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
            return this;
        }

        /** createDataSource(). */
        @Override
        public w a() {
            return new w(userAgent, allowCrossProtocolRedirects);
        }
    }
}

// Stand-in for ExoPlayer (obfuscated e.b.b.b.v3.v = upstream.DefaultDataSource) written for this build.
package e.b.b.b.v3;

import android.content.Context;
import android.net.Uri;

import java.util.Collections;
import java.util.Map;

/**
 * Uses the wrapped (HTTP) data source for http/https URIs only; file paths and content:// URIs
 * are opened by MediaPlayer with the player's context and need no headers.
 */
public final class v implements o {
    private final o baseDataSource;

    private v(o baseDataSource) {
        this.baseDataSource = baseDataSource;
    }

    @Override
    public Map<String, String> requestHeaders(Uri uri) {
        String scheme = uri.getScheme();
        // Unknown schemes get no headers; ExoPlayer's DefaultDataSource sends them to the base
        // source.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return baseDataSource.requestHeaders(uri);
        }
        return Collections.emptyMap();
    }

    /** DefaultDataSource.Factory(Context, DataSource.Factory). */
    public static final class a implements o.a {
        private final o.a baseDataSourceFactory;

        public a(Context context, o.a baseDataSourceFactory) {
            if (context == null) {
                throw new NullPointerException("context");
            }
            if (baseDataSourceFactory == null) {
                throw new NullPointerException("baseDataSourceFactory");
            }
            this.baseDataSourceFactory = baseDataSourceFactory;
        }

        @Override
        public v a() {
            return new v(baseDataSourceFactory.a());
        }
    }
}

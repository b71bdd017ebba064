// Stand-in for ExoPlayer (obfuscated e.b.b.b.v3.o = upstream.DataSource) written for this build.
package e.b.b.b.v3;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;

/**
 * A source of media data. The bytes themselves are fetched by android.media.MediaPlayer; a data
 * source only contributes the request headers MediaPlayer sends for a given URI.
 */
public interface o {
    /** Headers to send when MediaPlayer opens {@code uri}; none by default. */
    default Map<String, String> requestHeaders(Uri uri) {
        return Collections.emptyMap();
    }

    /** DataSource.Factory; {@link #a()} = createDataSource(). */
    interface a {
        o a();
    }
}

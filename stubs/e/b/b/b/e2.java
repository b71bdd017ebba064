// Stand-in for ExoPlayer (obfuscated e.b.b.b.e2 = MediaItem) written for this build.
package e.b.b.b;

import android.net.Uri;

/** The item to play; only a URI here. */
public final class e2 {
    private final Uri uri;

    private e2(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }
        this.uri = uri;
    }

    /** MediaItem.fromUri(Uri). */
    public static e2 c(Uri uri) {
        return new e2(uri);
    }

    public Uri uri() {
        return uri;
    }
}

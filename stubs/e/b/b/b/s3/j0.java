// Stand-in for ExoPlayer (obfuscated e.b.b.b.s3.j0 = source.ProgressiveMediaSource) written for this build.
package e.b.b.b.s3;

import e.b.b.b.e2;
import e.b.b.b.v3.o;

/** A media item plus the data source factory that supplies its request headers. */
public final class j0 {
    private final o.a dataSourceFactory;
    private final e2 mediaItem;

    private j0(o.a dataSourceFactory, e2 mediaItem) {
        this.dataSourceFactory = dataSourceFactory;
        this.mediaItem = mediaItem;
    }

    public o.a dataSourceFactory() {
        return dataSourceFactory;
    }

    public e2 mediaItem() {
        return mediaItem;
    }

    /** ProgressiveMediaSource.Factory. */
    public static final class b {
        private final o.a dataSourceFactory;

        public b(o.a dataSourceFactory) {
            if (dataSourceFactory == null) {
                throw new NullPointerException("dataSourceFactory");
            }
            this.dataSourceFactory = dataSourceFactory;
        }

        /** createMediaSource(MediaItem). */
        public j0 a(e2 mediaItem) {
            if (mediaItem == null) {
                throw new NullPointerException("mediaItem");
            }
            // Only pairs the two; ExoPlayer's source loads and extracts media.
            return new j0(dataSourceFactory, mediaItem);
        }
    }
}

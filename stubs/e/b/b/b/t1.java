// Stand-in for ExoPlayer (obfuscated e.b.b.b.t1 = ExoPlayer) written for this build.
package e.b.b.b;

import android.content.Context;

import e.b.b.b.m3.p;
import e.b.b.b.s3.j0;
import e.b.b.b.u3.k_2;

/** An ExoPlayer; built by {@link b}, backed by android.media.MediaPlayer. */
public interface t1 extends q2 {
    /** setAudioAttributes(attributes, handleAudioFocus). */
    void t(p audioAttributes, boolean handleAudioFocus);

    /** setMediaSource. */
    void c(j0 mediaSource);

    /** ExoPlayer.Builder. */
    final class b {
        private final Context context;

        public b(Context context) {
            if (context == null) {
                throw new NullPointerException("context");
            }
            this.context = context;
        }

        /** setTrackSelector: MediaPlayer picks the track itself, so the selector is only checked. */
        public b j(k_2 trackSelector) {
            if (trackSelector == null) {
                throw new NullPointerException("trackSelector");
            }
            return this;
        }

        /**
         * build(). Player callbacks arrive on the looper of the calling thread (main looper if it
         * has none).
         */
        public t1 a() {
            // Callable twice here; ExoPlayer's builder throws on a second build().
            return new MediaPlayerBackedPlayer(context);
        }
    }
}

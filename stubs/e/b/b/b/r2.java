// Stand-in for ExoPlayer (obfuscated e.b.b.b.r2 = default-method companion of Player.EventListener) written for this build.
package e.b.b.b;

/** Bodies of the default (no-op) listener callbacks; calling one does nothing. */
public final class r2 {
    private r2() {
    }

    /** onLoadingChanged */
    public static void d(q2.e_2 listener, boolean isLoading) {
    }

    /** onPlayerStateChanged */
    public static void k(q2.e_2 listener, boolean playWhenReady, int playbackState) {
    }

    /** onPositionDiscontinuity(int) */
    public static void l(q2.e_2 listener, int reason) {
    }

    /** onSeekProcessed */
    public static void n(q2.e_2 listener) {
    }
}

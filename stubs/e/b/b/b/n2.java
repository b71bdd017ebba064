// Stand-in for ExoPlayer (obfuscated e.b.b.b.n2 = PlaybackException) written for this build.
package e.b.b.b;

/** A playback failure, handed to {@link q2.e_2#t(n2)}. */
public class n2 extends Exception {
    /**
     * Takes no error code, unlike ExoPlayer, whose PlaybackException always carries one.
     */
    public n2(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for ExoPlayer (obfuscated e.b.b.b.u3.k_2 = trackselection.DefaultTrackSelector) written for this build.
package e.b.b.b.u3;

import android.content.Context;

/**
 * Track selector passed to the player builder. The MediaPlayer-backed player plays the single
 * audio track MediaPlayer chooses, so there is nothing to configure.
 */
public final class k_2 {
    public k_2(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
    }
}

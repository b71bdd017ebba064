// Stand-in for ExoPlayer (obfuscated e.b.b.b.q2 = Player) written for this build.
package e.b.b.b;

import java.util.List;

/** A player. States: 1 idle, 2 buffering, 3 ready, 4 ended. */
public interface q2 {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** addListener. */
    void m(e_2 listener);

    /** removeListener. */
    void i(e_2 listener);

    /** setPlayWhenReady. */
    void k(boolean playWhenReady);

    /** getPlayWhenReady. */
    boolean g();

    /** getPlaybackState: 1 idle, 2 buffering, 3 ready, 4 ended. */
    int n();

    /** prepare: loads the media source set earlier (only from the idle state). */
    void b();

    /** play = setPlayWhenReady(true). */
    void d();

    void stop();

    /** release. */
    void a();

    /** Position in ms (0 until ready). */
    long getCurrentPosition();

    /** Duration in ms, or C.TIME_UNSET (Long.MIN_VALUE + 1) while unknown. */
    long getDuration();

    /** Player.Commands; only named in {@link e_2#u(b)}. */
    final class b {
    }

    /** Player.Events; only named in {@link e_2#E(q2, d_2)}. */
    final class d_2 {
    }

    /** Player.PositionInfo; only named in {@link e_2#g(f_2, f_2, int)}. */
    final class f_2 {
    }

    /** Player.Listener: every callback is a no-op unless overridden. */
    interface e_2 {
        /** onDeviceInfoChanged */
        default void A(q1 deviceInfo) {
        }

        /** onMediaMetadataChanged */
        default void B(f2 mediaMetadata) {
        }

        /** onEvents */
        default void E(q2 player, d_2 events) {
        }

        /** onDeviceVolumeChanged */
        default void G(int volume, boolean muted) {
        }

        /** onPlayerStateChanged (deprecated) */
        default void H(boolean playWhenReady, int playbackState) {
        }

        /** onAudioAttributesChanged */
        default void J(e.b.b.b.m3.p audioAttributes) {
        }

        /** onRenderedFirstFrame */
        default void N() {
        }

        /** onMediaItemTransition */
        default void O(e2 mediaItem, int reason) {
        }

        /** onPlayWhenReadyChanged */
        default void X(boolean playWhenReady, int reason) {
        }

        /** onTracksChanged */
        default void Z(e.b.b.b.s3.s0 trackGroups, e.b.b.b.u3.q trackSelections) {
        }

        /** onIsLoadingChanged / onSkipSilenceEnabledChanged */
        default void a(boolean value) {
        }

        /** onMetadata */
        default void b(e.b.b.b.r3.a metadata) {
        }

        /** onSurfaceSizeChanged */
        default void b0(int width, int height) {
        }

        /** onCues */
        default void d(List<?> cues) {
        }

        /** onVideoSizeChanged */
        default void e(e.b.b.b.x3.z videoSize) {
        }

        /** onPlaybackParametersChanged */
        default void f(p2 playbackParameters) {
        }

        /** onPlayerErrorChanged */
        default void f0(n2 error) {
        }

        /** onPositionDiscontinuity */
        default void g(f_2 oldPosition, f_2 newPosition, int reason) {
        }

        /** onRepeatModeChanged / onPlaybackSuppressionReasonChanged */
        default void h(int value) {
        }

        /** onLoadingChanged (deprecated) */
        default void i(boolean isLoading) {
        }

        /** onPositionDiscontinuity(int) (deprecated) */
        default void j(int reason) {
        }

        /** onIsPlayingChanged */
        default void j0(boolean isPlaying) {
        }

        /** onTracksInfoChanged */
        default void p(i3 tracksInfo) {
        }

        /** onShuffleModeEnabledChanged / onIsLoadingChanged */
        default void r(boolean value) {
        }

        /** onSeekProcessed (deprecated) */
        default void s() {
        }

        /** onPlayerError */
        default void t(n2 error) {
        }

        /** onAvailableCommandsChanged */
        default void u(b availableCommands) {
        }

        /** onTimelineChanged */
        default void w(h3 timeline, int reason) {
        }

        /** onPlaybackStateChanged: 1 idle, 2 buffering, 3 ready, 4 ended. */
        default void y(int playbackState) {
        }
    }
}

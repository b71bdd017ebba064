// Stand-in for ExoPlayer (obfuscated e.b.b.b.s2 = default-method companion of Player.Listener) written for this build.
package e.b.b.b;

import java.util.List;

/** Bodies of the default (no-op) listener callbacks; calling one does nothing. */
public final class s2 {
    private s2() {
    }

    /** onAudioAttributesChanged */
    public static void a(q2.e_2 listener, e.b.b.b.m3.p audioAttributes) {
    }

    /** onAvailableCommandsChanged */
    public static void b(q2.e_2 listener, q2.b availableCommands) {
    }

    /** onCues */
    public static void c(q2.e_2 listener, List<?> cues) {
    }

    /** onDeviceInfoChanged */
    public static void d(q2.e_2 listener, q1 deviceInfo) {
    }

    /** onDeviceVolumeChanged */
    public static void e(q2.e_2 listener, int volume, boolean muted) {
    }

    /** onEvents */
    public static void f(q2.e_2 listener, q2 player, q2.d_2 events) {
    }

    /** onShuffleModeEnabledChanged / onIsLoadingChanged */
    public static void g(q2.e_2 listener, boolean value) {
    }

    /** onIsPlayingChanged */
    public static void h(q2.e_2 listener, boolean isPlaying) {
    }

    /** onMediaItemTransition */
    public static void i(q2.e_2 listener, e2 mediaItem, int reason) {
    }

    /** onMediaMetadataChanged */
    public static void j(q2.e_2 listener, f2 mediaMetadata) {
    }

    /** onMetadata */
    public static void k(q2.e_2 listener, e.b.b.b.r3.a metadata) {
    }

    /** onPlayWhenReadyChanged */
    public static void l(q2.e_2 listener, boolean playWhenReady, int reason) {
    }

    /** onPlaybackParametersChanged */
    public static void m(q2.e_2 listener, p2 playbackParameters) {
    }

    /** onRepeatModeChanged / onPlaybackSuppressionReasonChanged */
    public static void n(q2.e_2 listener, int value) {
    }

    /** onPlayerErrorChanged */
    public static void o(q2.e_2 listener, n2 error) {
    }

    /** onPositionDiscontinuity */
    public static void p(q2.e_2 listener, q2.f_2 oldPosition, q2.f_2 newPosition, int reason) {
    }

    /** onRenderedFirstFrame */
    public static void q(q2.e_2 listener) {
    }

    /** onIsLoadingChanged / onSkipSilenceEnabledChanged */
    public static void r(q2.e_2 listener, boolean value) {
    }

    /** onSurfaceSizeChanged */
    public static void s(q2.e_2 listener, int width, int height) {
    }

    /** onTimelineChanged */
    public static void t(q2.e_2 listener, h3 timeline, int reason) {
    }

    /** onTracksInfoChanged */
    public static void u(q2.e_2 listener, i3 tracksInfo) {
    }

    /** onVideoSizeChanged */
    public static void v(q2.e_2 listener, e.b.b.b.x3.z videoSize) {
    }
}

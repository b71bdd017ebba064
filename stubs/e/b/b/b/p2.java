// Stand-in for ExoPlayer (obfuscated e.b.b.b.p2 = PlaybackParameters) written for this build; only named in Player listener signatures.
package e.b.b.b;

public final class p2 {
}

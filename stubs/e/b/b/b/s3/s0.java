// Stand-in for ExoPlayer (obfuscated e.b.b.b.s3.s0 = TrackGroupArray) written for this build; only named in Player listener signatures.
package e.b.b.b.s3;

public final class s0 {
}

// Stand-in for ExoPlayer (obfuscated e.b.b.b.f2 = MediaMetadata) written for this build; only named in Player listener signatures.
package e.b.b.b;

public final class f2 {
}

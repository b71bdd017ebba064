// Stand-in for ExoPlayer (obfuscated e.b.b.b.x3.z = VideoSize) written for this build; only named in Player listener signatures.
package e.b.b.b.x3;

public final class z {
}

// Stand-in for ExoPlayer (obfuscated e.b.b.b.i3 = TracksInfo) written for this build; only named in Player listener signatures.
package e.b.b.b;

public final class i3 {
}

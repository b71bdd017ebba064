// Stand-in for ExoPlayer (obfuscated e.b.b.b.h3 = Timeline) written for this build; only named in Player listener signatures.
package e.b.b.b;

public final class h3 {
}

// Stand-in for ExoPlayer (obfuscated e.b.b.b.r3.a = Metadata) written for this build; only named in Player listener signatures.
package e.b.b.b.r3;

public final class a {
}

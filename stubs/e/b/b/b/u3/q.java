// Stand-in for ExoPlayer (obfuscated e.b.b.b.u3.q = TrackSelectionArray) written for this build; only named in Player listener signatures.
package e.b.b.b.u3;

public final class q {
}

// Stand-in for ExoPlayer (obfuscated e.b.b.b.q1 = DeviceInfo) written for this build; only named in Player listener signatures.
package e.b.b.b;

public final class q1 {
}

// Stand-in for ExoPlayer (obfuscated e.b.b.b.v3.a0 = upstream.HttpDataSource) written for this build.
package e.b.b.b.v3;

/** An HTTP data source. */
public interface a0 extends o {
    /** setRequestProperty(name, value): sent as a header on every request; a null value removes it. */
    void e(String name, String value);
}

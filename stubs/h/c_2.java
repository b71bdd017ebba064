// Stand-in for the Kotlin version constant Firebase reads under a short name: o = KotlinVersion.CURRENT.
package h;

public final class c_2 {
    public static final kotlin.KotlinVersion o = kotlin.KotlinVersion.CURRENT;
}

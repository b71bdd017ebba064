/*
 * Reports the Kotlin runtime version string, or null when Kotlin is absent.
 */
package com.google.firebase.q;

public final class f_2 {

  public static String a() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ignored) {
      return null;
    }
  }
}

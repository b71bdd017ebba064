/*
 * Declares two int compile-time constants, theme0 and theme1, inlined into callers.
 */
package app.ui.res;

public final class ThemeIds {
  public static final int theme0 = 0x7f0b0004;

  public static final int theme1 = 0x7f0b0013;
}

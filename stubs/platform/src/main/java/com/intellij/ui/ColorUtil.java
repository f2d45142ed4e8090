// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import java.awt.Color;

public final class ColorUtil {
  private ColorUtil() {
  }

  private static double luma(Color c) {
    return (0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue()) / 255;
  }

  public static boolean isDark(Color c) {
    return luma(c) < 0.5;
  }

  /** Whether text in one colour stays readable on the other: their brightness differs by at least a third. */
  public static boolean areContrasting(Color c1, Color c2) {
    return Math.abs(luma(c1) - luma(c2)) >= 1.0 / 3;
  }
}

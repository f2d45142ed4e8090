// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css.impl.util;

import java.awt.Color;

public final class CssPsiColorUtil {
  private CssPsiColorUtil() {
  }

  /**
   * The colour of the arguments of rgb()/rgba(): three components, each 0-255 or a percentage, split by commas or
   * spaces, and an optional alpha 0-1 or percentage. Null for anything else.
   */
  public static Color getColorInRGBsFunctions(String text) {
    String[] parts = text.trim().split("\\s*[,/]\\s*|\\s+");
    if (parts.length != 3 && parts.length != 4) return null;
    try {
      float[] values = new float[4];
      values[3] = 1;
      for (int i = 0; i < parts.length; i++) {
        String part = parts[i];
        boolean percent = part.endsWith("%");
        float value = Float.parseFloat(percent ? part.substring(0, part.length() - 1) : part);
        values[i] = percent ? value / 100 : i < 3 ? value / 255 : value;
        if (values[i] < 0 || values[i] > 1) return null;
      }
      return new Color(values[0], values[1], values[2], values[3]);
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
}

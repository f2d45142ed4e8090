// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import java.awt.Color;

public final class ColorHexUtil {
  private ColorHexUtil() {
  }

  /** Reads "#rgb", "#rgba", "#rrggbb" or "#rrggbbaa" (the "#" may be left out); anything else is an IllegalArgumentException. */
  public static Color fromHex(String str) {
    String hex = str.startsWith("#") ? str.substring(1) : str;
    if (hex.length() == 3 || hex.length() == 4) hex = hex.replaceAll("(.)", "$1$1");
    if ((hex.length() != 6 && hex.length() != 8) || !hex.matches("[0-9a-fA-F]+")) {
      throw new IllegalArgumentException("Not a hex colour: " + str);
    }
    int alpha = hex.length() == 8 ? Integer.parseInt(hex.substring(6), 16) : 255;
    return new Color(Integer.parseInt(hex.substring(0, 2), 16), Integer.parseInt(hex.substring(2, 4), 16),
                     Integer.parseInt(hex.substring(4, 6), 16), alpha);
  }
}

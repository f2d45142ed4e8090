// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import java.awt.Color;

import javax.swing.UIManager;

/** A colour with a light and a dark variant; the stand-in host uses the light one. */
public class JBColor extends Color {
  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
  }

  private static Color ui(String key, Color fallback) {
    Color color = UIManager.getColor(key);
    return color != null ? color : fallback;
  }

  public static Color foreground() {
    return ui("Label.foreground", Color.BLACK);
  }

  public static Color border() {
    return ui("Borders.color", Color.LIGHT_GRAY);
  }
}

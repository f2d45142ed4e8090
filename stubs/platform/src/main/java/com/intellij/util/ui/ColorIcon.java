// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.ui;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/** A square filled with one colour. */
public class ColorIcon implements Icon {
  private final int mySize;
  private final Color myColor;

  public ColorIcon(int size, Color color) {
    mySize = size;
    myColor = color;
  }

  public Color getIconColor() {
    return myColor;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(myColor);
    g.fillRect(x, y, mySize, mySize);
  }

  @Override
  public int getIconWidth() {
    // Unscaled here; the platform's ColorIcon scales it.
    return mySize;
  }

  @Override
  public int getIconHeight() {
    return mySize;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/** A border of solid lines with its own width on each side. */
public class CustomLineBorder implements Border {
  private final Color myColor;
  private final Insets myInsets;

  public CustomLineBorder(Color color, int top, int left, int bottom, int right) {
    myColor = color;
    myInsets = new Insets(top, left, bottom, right);
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    g.setColor(myColor);
    g.fillRect(x, y, width, myInsets.top);
    g.fillRect(x, y + height - myInsets.bottom, width, myInsets.bottom);
    g.fillRect(x, y, myInsets.left, height);
    g.fillRect(x + width - myInsets.right, y, myInsets.right, height);
  }

  @Override
  public Insets getBorderInsets(Component c) {
    return (Insets)myInsets.clone();
  }

  @Override
  public boolean isBorderOpaque() {
    return true;
  }
}

/*
 * Paints a 16 by 16 check mark as two joined line strokes in the component's foreground colour, or
 * gray without a component.
 */
package com.intellij.uml.core.actions.visibility;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/** A check mark marking the current choice of a menu. */
public class SelectedVisibilityIcon implements Icon {
  private static final int SIZE = 16;

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // Draws on a copy of the graphics, disposed in finally, so the colour and stroke set here do
    // not carry over to the caller's context.
    Graphics2D g2 = (Graphics2D)g.create();
    try {
      g2.setColor(c == null ? java.awt.Color.GRAY : c.getForeground());
      g2.setStroke(new BasicStroke(2));
      g2.drawPolyline(new int[]{x + 3, x + 7, x + 13}, new int[]{y + 8, y + 12, y + 4}, 3);
    }
    finally {
      g2.dispose();
    }
  }

  @Override
  public int getIconWidth() {
    return SIZE;
  }

  @Override
  public int getIconHeight() {
    return SIZE;
  }
}

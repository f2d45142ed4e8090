package com.intellij.uml.core.actions.visibility;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** An empty space of the check mark's size, so that menu entries line up. */
public class DeselectedVisibilityIcon implements Icon {
  /**
   * Paints nothing; only the reserved size matters.
   */
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
  }

  @Override
  public int getIconWidth() {
    // The same 16 by 16 size as SelectedVisibilityIcon, so checked and unchecked entries line up.
    return 16;
  }

  @Override
  public int getIconHeight() {
    return 16;
  }
}

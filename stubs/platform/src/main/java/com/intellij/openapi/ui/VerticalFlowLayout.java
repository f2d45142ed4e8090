// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Lays the visible children out top to bottom, each as wide as the container when asked to fill. */
public class VerticalFlowLayout implements LayoutManager {
  private final int myHGap;
  private final int myVGap;
  private final boolean myFillHorizontally;

  /**
   * This stub ignores alignment and fillVertically, so children always stack from the top at their
   * preferred heights; the platform layout honors both.
   */
  public VerticalFlowLayout(int alignment, int hGap, int vGap, boolean fillHorizontally, boolean fillVertically) {
    myHGap = hGap;
    myVGap = vGap;
    myFillHorizontally = fillHorizontally;
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    Insets in = parent.getInsets();
    int width = 0, height = 0;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      width = Math.max(width, d.width);
      height += d.height + myVGap;
    }
    return new Dimension(width + 2 * myHGap + in.left + in.right, height + myVGap + in.top + in.bottom);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int y = in.top + myVGap;
    int available = parent.getWidth() - in.left - in.right - 2 * myHGap;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      c.setBounds(in.left + myHGap, y, myFillHorizontally ? available : Math.min(d.width, available), d.height);
      y += d.height + myVGap;
    }
  }
}

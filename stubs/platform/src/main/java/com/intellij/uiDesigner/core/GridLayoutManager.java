// Stand-in of the host's API, written from this project's callers.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The grid of a designed form: each column is as wide and each row as tall as its widest/tallest one-cell component;
 * extra space goes to the columns and rows holding a component that wants to grow.
 */
public class GridLayoutManager implements LayoutManager2 {
  private static final int DEFAULT_GAP = 5;
  private static final int INDENT = 10;
  private final int myRows, myColumns, myHGap, myVGap;
  private final Insets myMargin;
  private final Map<Component, GridConstraints> myConstraints = new LinkedHashMap<>();

  /**
   * The two same-size flags are ignored here, whereas the host's manager uses them to give all
   * columns, or all rows, one size.
   */
  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally,
                           boolean sameSizeVertically) {
    myRows = rowCount;
    myColumns = columnCount;
    myMargin = margin;
    myHGap = hGap < 0 ? DEFAULT_GAP : hGap;
    myVGap = vGap < 0 ? DEFAULT_GAP : vGap;
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    myConstraints.put(comp, (GridConstraints)constraints);
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    myConstraints.remove(comp);
  }

  private static Dimension size(Component c, GridConstraints gc) {
    Dimension size = gc.myPreferredSize != null ? new Dimension(gc.myPreferredSize) : c.getPreferredSize();
    size.width += gc.myIndent * INDENT;
    return size;
  }

  /** [0] column widths, [1] row heights, [2] columns that grow, [3] rows that grow (1 or 0). */
  private int[][] measure() {
    int[] widths = new int[myColumns], heights = new int[myRows], growColumns = new int[myColumns], growRows = new int[myRows];
    myConstraints.forEach((c, gc) -> {
      if (!c.isVisible()) return;
      Dimension size = size(c, gc);
      if (gc.myColSpan == 1) widths[gc.myColumn] = Math.max(widths[gc.myColumn], size.width);
      if (gc.myRowSpan == 1) heights[gc.myRow] = Math.max(heights[gc.myRow], size.height);
      if ((gc.myHSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0) growColumns[gc.myColumn + gc.myColSpan - 1] = 1;
      if ((gc.myVSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0) growRows[gc.myRow + gc.myRowSpan - 1] = 1;
    });
    return new int[][]{widths, heights, growColumns, growRows};
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    int[][] m = measure();
    Insets insets = parent.getInsets();
    return new Dimension(Arrays.stream(m[0]).sum() + myHGap * (myColumns - 1) + myMargin.left + myMargin.right + insets.left + insets.right,
                         Arrays.stream(m[1]).sum() + myVGap * (myRows - 1) + myMargin.top + myMargin.bottom + insets.top + insets.bottom);
  }

  /**
   * The minimum size is just the preferred one here, whereas the host's manager works it out from
   * the components' minimum sizes.
   */
  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  private static int[] offsets(int[] sizes, int[] grow, int extra, int start, int gap) {
    int growing = Arrays.stream(grow).sum();
    int[] offsets = new int[sizes.length + 1];
    offsets[0] = start;
    for (int i = 0; i < sizes.length; i++) {
      // Space short of the preferred size is never taken away here, so no row or column shrinks,
      // unlike the host's manager, which shrinks those whose policy allows it.
      if (growing > 0 && grow[i] == 1 && extra > 0) sizes[i] += extra / growing;
      offsets[i + 1] = offsets[i] + sizes[i] + gap;
    }
    return offsets;
  }

  @Override
  public void layoutContainer(Container parent) {
    int[][] m = measure();
    Dimension preferred = preferredLayoutSize(parent);
    Insets insets = parent.getInsets();
    int[] x = offsets(m[0], m[2], parent.getWidth() - preferred.width, insets.left + myMargin.left, myHGap);
    int[] y = offsets(m[1], m[3], parent.getHeight() - preferred.height, insets.top + myMargin.top, myVGap);
    myConstraints.forEach((c, gc) -> {
      int cellX = x[gc.myColumn] + gc.myIndent * INDENT, cellY = y[gc.myRow];
      int cellWidth = x[gc.myColumn + gc.myColSpan] - myHGap - cellX, cellHeight = y[gc.myRow + gc.myRowSpan] - myVGap - cellY;
      Dimension size = size(c, gc);
      int width = (gc.myFill & GridConstraints.FILL_HORIZONTAL) != 0 ? cellWidth : Math.min(size.width, cellWidth);
      int height = (gc.myFill & GridConstraints.FILL_VERTICAL) != 0 ? cellHeight : Math.min(size.height, cellHeight);
      int left = (gc.myAnchor & GridConstraints.ANCHOR_WEST) != 0 ? cellX
               : (gc.myAnchor & GridConstraints.ANCHOR_EAST) != 0 ? cellX + cellWidth - width : cellX + (cellWidth - width) / 2;
      int top = (gc.myAnchor & GridConstraints.ANCHOR_NORTH) != 0 ? cellY
              : (gc.myAnchor & GridConstraints.ANCHOR_SOUTH) != 0 ? cellY + cellHeight - height : cellY + (cellHeight - height) / 2;
      c.setBounds(left, top, width, height);
    });
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  @Override
  public void invalidateLayout(Container target) {
  }
}

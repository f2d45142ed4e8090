// Stand-in of the host's API, written from this project's callers.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

/** Where a component sits in a GridLayoutManager: its cell and spans, anchor, fill, size policies and sizes. */
public class GridConstraints {
  public static final int ANCHOR_NORTH = 1, ANCHOR_SOUTH = 2, ANCHOR_EAST = 4, ANCHOR_WEST = 8;
  public static final int FILL_HORIZONTAL = 1, FILL_VERTICAL = 2;
  public static final int SIZEPOLICY_WANT_GROW = 4;
  public static final int ANCHOR_CENTER = 0, FILL_NONE = 0, FILL_BOTH = 3;
  public static final int SIZEPOLICY_FIXED = 0, SIZEPOLICY_CAN_SHRINK = 1, SIZEPOLICY_CAN_GROW = 2;

  final int myRow, myColumn, myRowSpan, myColSpan, myAnchor, myFill, myHSizePolicy, myVSizePolicy, myIndent;
  final Dimension myPreferredSize;

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int HSizePolicy, int VSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
    this(row, column, rowSpan, colSpan, anchor, fill, HSizePolicy, VSizePolicy, minimumSize, preferredSize, maximumSize, 0);
  }

  /**
   * The minimum and maximum sizes are dropped here and only the preferred size is kept, whereas
   * the host's GridConstraints stores all three.
   */
  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int HSizePolicy, int VSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize, int indent) {
    myRow = row;
    myColumn = column;
    myRowSpan = rowSpan;
    myColSpan = colSpan;
    myAnchor = anchor;
    myFill = fill;
    myHSizePolicy = HSizePolicy;
    myVSizePolicy = VSizePolicy;
    myPreferredSize = preferredSize;
    myIndent = indent;
  }
}

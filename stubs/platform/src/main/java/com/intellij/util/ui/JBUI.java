// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.ui;

import com.intellij.ui.scale.JBUIScale;

import java.awt.Dimension;

public final class JBUI {
  private JBUI() {
  }

  /**
   * Gives a plain Dimension scaled once, as insets gives plain Insets; the platform returns
   * JBDimension and JBInsets, which rescale when the UI scale changes.
   */
  public static Dimension size(int widthAndHeight) {
    return new Dimension(JBUIScale.scale(widthAndHeight), JBUIScale.scale(widthAndHeight));
  }

  public static java.awt.Insets insets(int topBottom, int leftRight) {
    return new java.awt.Insets(JBUIScale.scale(topBottom), JBUIScale.scale(leftRight), JBUIScale.scale(topBottom), JBUIScale.scale(leftRight));
  }

  public static final class Borders {
    private Borders() {
    }

    /** The outer border around the inner one; null sides are left out. */
    public static javax.swing.border.Border merge(javax.swing.border.Border source, javax.swing.border.Border extra, boolean extraIsOutside) {
      if (source == null) return extra;
      if (extra == null) return source;
      return extraIsOutside ? javax.swing.BorderFactory.createCompoundBorder(extra, source) : javax.swing.BorderFactory.createCompoundBorder(source, extra);
    }

    public static javax.swing.border.Border empty() {
      return empty(0);
    }

    public static javax.swing.border.Border empty(int topAndBottom, int leftAndRight) {
      int v = JBUIScale.scale(topAndBottom), h = JBUIScale.scale(leftAndRight);
      return javax.swing.BorderFactory.createEmptyBorder(v, h, v, h);
    }

    public static javax.swing.border.Border empty(int offsets) {
      int o = JBUIScale.scale(offsets);
      return javax.swing.BorderFactory.createEmptyBorder(o, o, o, o);
    }

    public static javax.swing.border.Border emptyTop(int offset) {
      return javax.swing.BorderFactory.createEmptyBorder(JBUIScale.scale(offset), 0, 0, 0);
    }

    public static javax.swing.border.Border customLine(java.awt.Color color) {
      return new com.intellij.ui.border.CustomLineBorder(color, 1, 1, 1, 1);
    }
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import java.awt.Color;

import javax.swing.JPanel;

/** A panel used to paint cells; a forced background wins over the one set otherwise. */
public class CellRendererPanel extends JPanel {
  private Color myForcedBackground;

  public CellRendererPanel() {
    super(null);
  }

  public void setForcedBackground(Color background) {
    myForcedBackground = background;
  }

  @Override
  public Color getBackground() {
    return myForcedBackground != null ? myForcedBackground : super.getBackground();
  }

  /** Marks this panel and all it holds as needing layout again. */
  public void forceInvalidate() {
    // Unlike the platform's panel, whose invalidate does nothing, this panel keeps Swing's
    // invalidate.
    invalidate();
    validate();
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.components;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel(String text) {
    super(text);
  }

  public JBLabel() {
  }

  private javax.swing.JComponent myAnchor;

  public javax.swing.JComponent getAnchor() {
    return myAnchor;
  }

  /** Aligns this label's width to the anchor component. */
  public void setAnchor(javax.swing.JComponent anchor) {
    // Only stored; no alignment here.
    myAnchor = anchor;
  }
}

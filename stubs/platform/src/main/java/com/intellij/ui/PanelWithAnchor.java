// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import javax.swing.JComponent;

/** A labelled row whose label can be aligned to another component. */
public interface PanelWithAnchor {
  JComponent getAnchor();

  void setAnchor(JComponent anchor);
}

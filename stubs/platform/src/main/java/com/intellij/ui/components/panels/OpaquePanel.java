// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.components.panels;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** A panel that paints its background. */
public class OpaquePanel extends JPanel {
  public OpaquePanel(LayoutManager layout) {
    super(layout);
    setOpaque(true);
  }
}

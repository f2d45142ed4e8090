// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** A component whose children paint through it. */
public interface PaintingParent {
  /** Wraps a component so that it paints through the wrapper. */
  class Wrapper extends JPanel implements PaintingParent {
    public Wrapper(JComponent wrapped) {
      super(new BorderLayout());
      add(wrapped, BorderLayout.CENTER);
    }
  }
}

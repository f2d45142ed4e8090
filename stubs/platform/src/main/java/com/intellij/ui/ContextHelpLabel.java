// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import javax.swing.JLabel;

/** A small help sign beside an option; its description shows as a tooltip. */
public class ContextHelpLabel extends JLabel {
  private ContextHelpLabel(String description) {
    super("?");
    setToolTipText(description);
  }

  public static ContextHelpLabel create(String description) {
    return new ContextHelpLabel(description);
  }
}

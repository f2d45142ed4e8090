// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.components;

import javax.swing.Action;
import javax.swing.JButton;

/** A button drawn as a hyperlink that performs its action when clicked. */
public class ActionLink extends JButton {
  public ActionLink(Action action) {
    super(action);
    setBorderPainted(false);
    setContentAreaFilled(false);
  }
}

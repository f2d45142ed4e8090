// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JTextField;

/** A text field with an empty-text hint. */
public class JBTextField extends JTextField {
  private final StatusText myEmptyText = new StatusText();

  public JBTextField(String text) {
    super(text);
  }

  public JBTextField() {
  }

  public StatusText getEmptyText() {
    return myEmptyText;
  }
}

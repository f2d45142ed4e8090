// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.components;

import javax.swing.JTextArea;

public class JBTextArea extends JTextArea {
  public JBTextArea() {
  }

  public JBTextArea(String text) {
    super(text);
  }

  public JBTextArea(String text, int rows, int columns) {
    super(text, rows, columns);
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

/** A problem with what a dialog holds: the message and the component it is about. */
public final class ValidationInfo {
  public final String message;
  public final JComponent component;

  public ValidationInfo(String message, JComponent component) {
    this.message = message;
    this.component = component;
  }

  public ValidationInfo(String message) {
    this(message, null);
  }
}

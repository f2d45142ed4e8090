// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

/** One keystroke, or two pressed one after the other. */
public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke myFirstKeyStroke;
  private final KeyStroke mySecondKeyStroke;

  public KeyboardShortcut(KeyStroke firstKeyStroke, KeyStroke secondKeyStroke) {
    myFirstKeyStroke = firstKeyStroke;
    mySecondKeyStroke = secondKeyStroke;
  }

  public KeyStroke getFirstKeyStroke() {
    return myFirstKeyStroke;
  }

  public KeyStroke getSecondKeyStroke() {
    return mySecondKeyStroke;
  }
}

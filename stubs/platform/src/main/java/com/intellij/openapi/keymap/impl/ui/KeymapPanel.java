// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.keymap.impl.ui;

import com.intellij.openapi.options.Configurable;

/** The keymap page of the settings dialog; the headless stand-in host shows no page to scroll. */
public class KeymapPanel implements Configurable {
  /** Shows the action with this id in the keymap tree. */
  public void selectAction(String actionId) {
  }
}

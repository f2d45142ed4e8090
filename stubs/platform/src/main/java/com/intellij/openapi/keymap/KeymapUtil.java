// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public final class KeymapUtil {
  private KeymapUtil() {
  }

  /** The text of the action's first keyboard shortcut, such as "Alt+1"; empty when it has none. */
  public static String getFirstKeyboardShortcutText(AnAction action) {
    if (action == null) return "";
    for (Shortcut shortcut : action.getShortcutSet().getShortcuts()) {
      if (shortcut instanceof KeyboardShortcut) {
        KeyboardShortcut keyboardShortcut = (KeyboardShortcut)shortcut;
        String text = getKeystrokeText(keyboardShortcut.getFirstKeyStroke());
        KeyStroke second = keyboardShortcut.getSecondKeyStroke();
        return second == null ? text : text + ", " + getKeystrokeText(second);
      }
    }
    return "";
  }

  private static String getKeystrokeText(KeyStroke keyStroke) {
    String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
    String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }
}

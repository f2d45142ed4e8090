// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

public final class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet();
  private final Shortcut[] myShortcuts;

  public CustomShortcutSet(Shortcut... shortcuts) {
    myShortcuts = shortcuts.clone();
  }

  @Override
  public Shortcut[] getShortcuts() {
    return myShortcuts.clone();
  }
}

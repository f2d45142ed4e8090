package com.intellij.database.actions;

/**
 * Switches the consoles between notebook and plain mode. When the global setting changes, the mode a console switch
 * remembered is stale and is forgotten; the consoles of this part keep no remembered mode, so nothing is held here.
 */
public final class DatabaseToggleNotebookModeAction {
  /**
   * No instances; only the static member is used.
   */
  private DatabaseToggleNotebookModeAction() {
  }

  /**
   * Does nothing, as this class holds no remembered mode.
   */
  public static void forgetSavedState() {
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.command.undo;

/** A change that Undo and Redo can reverse and repeat. */
public interface UndoableAction {
  void undo();

  void redo();

  /** Whether the action is undone from any file rather than only from its own documents. */
  default boolean isGlobal() {
    return false;
  }
}

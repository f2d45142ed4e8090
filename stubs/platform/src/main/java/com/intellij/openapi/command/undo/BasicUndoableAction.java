// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.command.undo;

/** An undoable action of the current command (for a document, or global). */
public abstract class BasicUndoableAction implements UndoableAction {
  public BasicUndoableAction() {
  }

  /** An action of the documents of these files; the stand-in keeps one undo stack a project, for all files. */
  public BasicUndoableAction(com.intellij.openapi.vfs.VirtualFile... files) {
  }
}

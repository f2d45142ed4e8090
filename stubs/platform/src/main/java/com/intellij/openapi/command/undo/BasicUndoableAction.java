// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.command.undo;

/** An undoable action of the current command (for a document, or global). */
public abstract class BasicUndoableAction implements UndoableAction {
}

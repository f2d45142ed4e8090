// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.vfs.VirtualFile;

/** A document that an undoable change touches. */
public interface DocumentReference {
  VirtualFile getFile();
}

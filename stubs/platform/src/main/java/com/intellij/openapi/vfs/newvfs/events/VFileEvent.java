// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

/** A change of a file: made, deleted, written, renamed, moved or copied. */
public abstract class VFileEvent {
  private final Object myRequestor;

  protected VFileEvent(Object requestor) {
    myRequestor = requestor;
  }

  public Object getRequestor() {
    return myRequestor;
  }

  /** The file changed; for a new or copied file, the file made (null while it is not there yet). */
  public abstract VirtualFile getFile();
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileDeleteEvent extends VFileEvent {
  private final VirtualFile myFile;

  public VFileDeleteEvent(Object requestor, VirtualFile file) {
    super(requestor);
    myFile = file;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }
}

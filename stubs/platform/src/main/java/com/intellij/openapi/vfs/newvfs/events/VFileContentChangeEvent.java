// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileContentChangeEvent extends VFileEvent {
  private final VirtualFile myFile;

  public VFileContentChangeEvent(Object requestor, VirtualFile file) {
    super(requestor);
    myFile = file;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }
}

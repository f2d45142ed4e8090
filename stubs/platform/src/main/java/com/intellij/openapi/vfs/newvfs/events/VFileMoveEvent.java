// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileMoveEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myOldParent;
  private final VirtualFile myNewParent;

  public VFileMoveEvent(Object requestor, VirtualFile file, VirtualFile oldParent, VirtualFile newParent) {
    super(requestor);
    myFile = file;
    myOldParent = oldParent;
    myNewParent = newParent;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  public VirtualFile getOldParent() {
    return myOldParent;
  }

  public VirtualFile getNewParent() {
    return myNewParent;
  }
}

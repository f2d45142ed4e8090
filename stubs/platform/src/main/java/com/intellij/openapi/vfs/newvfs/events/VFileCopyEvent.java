// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileCopyEvent extends VFileEvent {
  private final VirtualFile myNewParent;
  private final String myNewChildName;

  public VFileCopyEvent(Object requestor, VirtualFile newParent, String newChildName) {
    super(requestor);
    myNewParent = newParent;
    myNewChildName = newChildName;
  }

  /** The copy made. */
  @Override
  public VirtualFile getFile() {
    // Gives the copy, unlike the host's event, whose file is the one copied.
    return myNewParent.findChild(myNewChildName);
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile myParent;
  private final String myChildName;
  private final boolean myDirectory;

  public VFileCreateEvent(Object requestor, VirtualFile parent, String childName, boolean directory) {
    super(requestor);
    myParent = parent;
    myChildName = childName;
    myDirectory = directory;
  }

  public VirtualFile getParent() {
    return myParent;
  }

  public String getChildName() {
    return myChildName;
  }

  public boolean isDirectory() {
    return myDirectory;
  }

  @Override
  public VirtualFile getFile() {
    return myParent.findChild(myChildName);
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs.newvfs.impl;

import com.intellij.openapi.vfs.VirtualFile;

/** A file that is no file: a marker that stands where a file is expected. */
public class StubVirtualFile extends VirtualFile {
  @Override
  public String getName() {
    return "";
  }

  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public boolean isValid() {
    return false;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs;

/** A kind of file system of the host's virtual files (local, archive, ...). */
public abstract class VirtualFileSystem {
  /** The protocol of the file system's URLs (protocol://path); null for one that has none. */
  public String getProtocol() {
    return null;
  }

  /** The file at the '/'-separated path; each file system that can look files up by path overrides it. */
  public VirtualFile findFileByPath(String path) {
    throw new UnsupportedOperationException(getClass().getName() + " cannot find files by path");
  }
}

// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.io;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

/** Finds local files by path. */
public final class LocalFileFinder {
  private LocalFileFinder() {
  }

  public static VirtualFile findFile(String path) {
    return LocalFileSystem.getInstance().findFileByPath(path);
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.library;

import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;

public final class JSLibraryUtil {
  private JSLibraryUtil() {
  }

  /** The content root the file is under, excluded folders included. */
  public static VirtualFile getContentRootForFile(ProjectFileIndex fileIndex, VirtualFile file) {
    return fileIndex.getContentRootForFile(file, false);
  }
}

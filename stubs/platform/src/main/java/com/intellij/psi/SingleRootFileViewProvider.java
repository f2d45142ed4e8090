// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public class SingleRootFileViewProvider {
  /** Files above this size (bytes, default 20 MB; property idea.max.content.load.filesize in KB) get no PSI of their content. */
  public static boolean isTooLargeForContentLoading(VirtualFile file) {
    long limit = Long.getLong("idea.max.content.load.filesize", 20 * 1024) * 1024;
    try {
      return java.nio.file.Files.size(java.nio.file.Path.of(file.getPath())) > limit;
    }
    catch (java.io.IOException | RuntimeException e) {
      return false;
    }
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public class SingleRootFileViewProvider {
  private static final long CONTENT_LOAD_LIMIT = 20L * 1024 * 1024;

  /** Files above 20 MB get no PSI of their content. */
  public static boolean isTooLargeForContentLoading(VirtualFile file) {
    long limit = CONTENT_LOAD_LIMIT;
    try {
      return java.nio.file.Files.size(java.nio.file.Path.of(file.getPath())) > limit;
    }
    catch (java.io.IOException | RuntimeException e) {
      return false;
    }
  }
}

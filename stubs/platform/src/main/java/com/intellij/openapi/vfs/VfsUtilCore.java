// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs;

public class VfsUtilCore {
  /** Whether {@code ancestor} is {@code file} (unless strict) or one of its parents. */
  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    for (VirtualFile current = strict ? file.getParent() : file; current != null; current = current.getParent()) {
      if (current.equals(ancestor)) return true;
    }
    return false;
  }

  /** The file on disk at the virtual file's path. */
  public static java.io.File virtualToIoFile(VirtualFile file) {
    return new java.io.File(file.getPath().replace('/', java.io.File.separatorChar));
  }

  /** Whether the file is one of the roots or under one of them. */
  public static boolean isUnder(VirtualFile file, java.util.Set<VirtualFile> roots) {
    for (VirtualFile current = file; current != null; current = current.getParent()) {
      if (roots.contains(current)) return true;
    }
    return false;
  }
}

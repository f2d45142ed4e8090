// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.library;

import java.util.Set;

import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;

public final class JSLibraryUtil {
  private JSLibraryUtil() {
  }

  /** The content root the file is under, excluded folders included. */
  public static VirtualFile getContentRootForFile(ProjectFileIndex fileIndex, VirtualFile file) {
    return fileIndex.getContentRootForFile(file, false);
  }

  public static final String NODE_MODULES = "node_modules";
  public static final String BOWER_COMPONENTS = "bower_components";
  /** The names of the folders that packages are installed into. */
  public static final Set<String> LIBRARY_DIR_NAMES = Set.of(NODE_MODULES, BOWER_COMPONENTS);

  /** The nearest ancestor of the file (the file itself included) with the name; null when there is none. */
  public static VirtualFile findAncestorLibraryDir(VirtualFile file, String libraryDirName) {
    for (VirtualFile dir = file; dir != null; dir = dir.getParent()) {
      if (dir.isDirectory() && libraryDirName.equals(dir.getName())) return dir;
    }
    return null;
  }

  /** The package folder the file is in: the child of the nearest library folder above it; null when it is in none. */
  public static VirtualFile getLibraryFolder(VirtualFile file, String libraryDirName) {
    for (VirtualFile dir = file; dir != null && dir.getParent() != null; dir = dir.getParent()) {
      if (libraryDirName.equals(dir.getParent().getName())) return dir;
    }
    return null;
  }

  /** Whether a folder of one of the names is among the file's ancestors below the base folder. */
  public static boolean hasDirectoryInPath(VirtualFile file, Set<String> names, VirtualFile baseDir) {
    for (VirtualFile dir = file.getParent(); dir != null && !dir.equals(baseDir); dir = dir.getParent()) {
      if (names.contains(dir.getName())) return true;
    }
    return false;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Tells whether files are ignored or excluded in the project; excluded roots are added with {@link #addExcludedRoot}. */
public class FileIndexFacade {
  private final Set<VirtualFile> myExcludedRoots = ConcurrentHashMap.newKeySet();

  public FileIndexFacade(Project project) {
  }

  public static FileIndexFacade getInstance(Project project) {
    return project.getService(FileIndexFacade.class);
  }

  public void addExcludedRoot(VirtualFile root) {
    myExcludedRoots.add(root);
  }

  /** Whether the file or one of its parents is under an excluded root. */
  public boolean isExcludedFile(VirtualFile file) {
    for (VirtualFile current = file; current != null; current = current.getParent()) {
      if (myExcludedRoots.contains(current)) return true;
    }
    return false;
  }

  /** Whether the file or one of its parents has an ignored name (such as .git or .svn). */
  public boolean isUnderIgnored(VirtualFile file) {
    for (VirtualFile current = file; current != null; current = current.getParent()) {
      if (IGNORED.contains(current.getName())) return true;
    }
    return false;
  }

  /**
   * Fixed here; the host takes ignored names from its file type settings.
   */
  private static final Set<String> IGNORED = Set.of(".git", ".svn", ".hg", "CVS", "__pycache__", ".DS_Store");
}

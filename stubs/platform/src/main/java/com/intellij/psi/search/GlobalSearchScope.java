// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

/** A set of files to look in. */
public abstract class GlobalSearchScope extends SearchScope {
  public abstract boolean contains(VirtualFile file);

  /** All files of the project; the stand-in host has no libraries, so that is every file. */
  public static GlobalSearchScope allScope(com.intellij.openapi.project.Project project) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return true;
      }
    };
  }

  /** The project's own files; the stand-in host does not tell them from libraries. */
  public static GlobalSearchScope projectScope(com.intellij.openapi.project.Project project) {
    return allScope(project);
  }
}

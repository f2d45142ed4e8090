// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public final class ProjectScope {
  private ProjectScope() {
  }

  /** The project's own files; the stand-in host does not tell them from libraries. */
  public static GlobalSearchScope getProjectScope(Project project) {
    return GlobalSearchScope.allScope(project);
  }

  /** The library files of the project: the stand-in host has no libraries, so none. */
  public static GlobalSearchScope getLibrariesScope(Project project) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(com.intellij.openapi.vfs.VirtualFile file) {
        return false;
      }
    };
  }
}

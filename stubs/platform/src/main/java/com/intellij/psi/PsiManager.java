// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Gives the PSI of the project's files. The stand-in host has no parsers, so it finds no PSI of its own; a manager
 * that knows the files is registered in its place (MockProject.registerService).
 */
public class PsiManager {
  private final Project myProject;

  public PsiManager(Project project) {
    myProject = project;
  }

  public static PsiManager getInstance(Project project) {
    return project.getService(PsiManager.class);
  }

  public Project getProject() {
    return myProject;
  }

  public PsiFile findFile(VirtualFile file) {
    return null;
  }

  public PsiDirectory findDirectory(VirtualFile file) {
    return null;
  }
}

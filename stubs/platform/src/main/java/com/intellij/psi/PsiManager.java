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

  private final com.intellij.openapi.util.SimpleModificationTracker myModificationCount = new com.intellij.openapi.util.SimpleModificationTracker();

  /** Counts the changes of the project's PSI; whoever changes it calls incModificationCount. */
  public com.intellij.psi.util.PsiModificationTracker getModificationTracker() {
    return myModificationCount::getModificationCount;
  }

  public void incModificationCount() {
    myModificationCount.incModificationCount();
  }

  /** Whether the two elements are the same element. */
  public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    return element1 == element2 || element1 != null && element1.equals(element2);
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

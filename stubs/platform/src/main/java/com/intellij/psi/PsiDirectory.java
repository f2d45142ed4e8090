// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

/** The PSI of a directory: its files, and its parent directory. */
public interface PsiDirectory extends PsiElement {
  VirtualFile getVirtualFile();

  @Override
  PsiDirectory getParent();

  PsiFile[] getFiles();

  /**
   * Always empty here; IntelliJ lists the directory's subdirectories.
   */
  default PsiDirectory[] getSubdirectories() {
    return new PsiDirectory[0];
  }

  /** Adds a copy of {@code element} (a file) to the directory and returns it; directories that can change override it. */
  default PsiElement add(PsiElement element) {
    throw new UnsupportedOperationException("Read-only directory: " + this);
  }

  /** The file of the name directly in this directory, or null. */
  default PsiFile findFile(String name) {
    for (PsiFile file : getFiles()) if (name.equals(file.getName())) return file;
    return null;
  }
}

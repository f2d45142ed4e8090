// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Small helpers over program structure elements. */
public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  /** The PSI of the file or directory: the directory for a directory, else the file; null without one. */
  public static com.intellij.psi.PsiElement findFileSystemItem(com.intellij.openapi.project.Project project, VirtualFile file) {
    if (project == null || file == null) return null;
    com.intellij.psi.PsiManager manager = com.intellij.psi.PsiManager.getInstance(project);
    return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
  }

  /** The deepest element at the offset, or the file itself when none is. */
  public static com.intellij.psi.PsiElement getElementAtOffset(com.intellij.psi.PsiFile file, int offset) {
    com.intellij.psi.PsiElement element = file.findElementAt(offset);
    return element == null ? file : element;
  }

  public static VirtualFile getVirtualFile(PsiElement element) {
    if (element == null) return null;
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }

  public static com.intellij.psi.tree.IElementType getElementType(com.intellij.psi.PsiElement element) {
    return element == null || element.getNode() == null ? null : element.getNode().getElementType();
  }

  public static com.intellij.psi.tree.IElementType getElementType(com.intellij.lang.ASTNode node) {
    return node == null ? null : node.getElementType();
  }

  public static com.intellij.psi.PsiElement[] toPsiElementArray(java.util.Collection<? extends com.intellij.psi.PsiElement> elements) {
    return elements.toArray(com.intellij.psi.PsiElement.EMPTY_ARRAY);
  }
}

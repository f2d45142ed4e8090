// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

/** Makes pointers that give their element back while it is valid, and null after; a file's pointer follows its reparsing. */
public class SmartPointerManager {
  public SmartPointerManager(Project project) {
  }

  public static SmartPointerManager getInstance(Project project) {
    return project.getService(SmartPointerManager.class);
  }

  /** A pointer to a file on disk gives the file's PSI as PsiManager builds it now, which a commit renews. */
  @SuppressWarnings("unchecked")
  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    com.intellij.openapi.vfs.VirtualFile file = element instanceof PsiFile ? ((PsiFile)element).getVirtualFile() : null;
    PsiManager manager = file != null && element.getProject() != null ? PsiManager.getInstance(element.getProject()) : null;
    if (manager != null) {
      return () -> {
        PsiFile current = file.isValid() ? manager.findFile(file) : null;
        return element.getClass().isInstance(current) ? (E)current : element.isValid() ? element : null;
      };
    }
    // Other elements are not found again after a reparse, unlike IntelliJ's smart pointers.
    return () -> element.isValid() ? element : null;
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return createPointer(element);
  }
}

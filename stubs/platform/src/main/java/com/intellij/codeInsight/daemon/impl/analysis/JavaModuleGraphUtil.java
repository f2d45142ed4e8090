// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaModule;

public final class JavaModuleGraphUtil {
  private JavaModuleGraphUtil() {
  }

  /** The module declaration the element belongs to: the element itself, or the one its file declares; null otherwise. */
  public static PsiJavaModule findDescriptorByElement(PsiElement element) {
    if (element == null || element instanceof PsiJavaModule) return (PsiJavaModule)element;
    // Only the element's own file is searched here; the platform finds the descriptor through the
    // element's module.
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    for (PsiElement child : file.getChildren()) if (child instanceof PsiJavaModule) return (PsiJavaModule)child;
    return null;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;

/** Renames an element and its usages; the stand-in host has one way of renaming for every element. */
public class RenamePsiElementProcessor {
  private static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor();

  public static RenamePsiElementProcessor forElement(PsiElement element) {
    return DEFAULT;
  }

  /** Renames each usage's reference, then the element itself. */
  public void renameElement(PsiElement element, String newName, UsageInfo[] usages, RefactoringElementListener listener) {
    for (UsageInfo usage : usages) {
      PsiElement usageElement = usage.getElement();
      if (usageElement instanceof PsiReference) ((PsiReference)usageElement).handleElementRename(newName);
    }
    if (element instanceof PsiNamedElement) ((PsiNamedElement)element).setName(newName);
    if (listener != null) listener.elementRenamed(element);
  }
}

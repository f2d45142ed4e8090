// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

/** How refactorings name elements in their messages. */
public final class RefactoringUIUtil {
  private RefactoringUIUtil() {
  }

  /** The element's kind and name, with its parent's when asked: "field $a of class A". */
  public static String getDescription(PsiElement element, boolean includeParent) {
    // Here the kind comes from the class name, so ClassConstantImpl gives "class constant".
    String description = kind(element) + " " + name(element);
    PsiElement parent = element.getParent();
    while (includeParent && parent != null && !(parent instanceof PsiNamedElement && name(parent) != null)) parent = parent.getParent();
    return includeParent && parent != null && parent.getContainingFile() != parent ? description + " of " + kind(parent) + " " + name(parent) : description;
  }

  private static String kind(PsiElement element) {
    return element.getClass().getSimpleName().replaceAll("Impl$", "").replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
  }

  private static String name(PsiElement element) {
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : element.getText();
  }
}

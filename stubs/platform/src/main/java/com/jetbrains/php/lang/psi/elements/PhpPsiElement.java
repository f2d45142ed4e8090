// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpPsiElement extends PsiElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpElement(this);
    else visitor.visitElement(this);
  }
  PhpPsiElement[] EMPTY_ARRAY = new PhpPsiElement[0];
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpPsiElement;

  default PhpPsiElement getFirstPsiChild() {
    for (PsiElement child : getChildren()) if (child instanceof PhpPsiElement) return (PhpPsiElement)child;
    return null;
  }

  default PhpPsiElement getNextPsiSibling() {
    for (PsiElement next = getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof PhpPsiElement) return (PhpPsiElement)next;
    }
    return null;
  }

  default PhpPsiElement getPrevPsiSibling() {
    for (PsiElement prev = getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      if (prev instanceof PhpPsiElement) return (PhpPsiElement)prev;
    }
    return null;
  }

  /** The element's name, for the kinds of elements that have one. */
  default String getName() {
    return null;
  }
}

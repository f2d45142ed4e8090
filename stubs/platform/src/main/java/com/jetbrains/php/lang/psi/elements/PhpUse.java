// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpUse extends PhpNamedElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpUse(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpUse;

  /** The alias given with {@code as}; null when there is none. */
  String getAliasName();

  /** The reference to what is imported. */
  PhpReference getTargetReference();

  /** Whether it is a {@code use} of traits in a class body. */
  boolean isTraitImport();
}

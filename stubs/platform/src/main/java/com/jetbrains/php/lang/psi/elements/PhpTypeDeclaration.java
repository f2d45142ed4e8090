// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

public interface PhpTypeDeclaration extends PhpPsiElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpTypeDeclaration(this);
    else visitor.visitElement(this);
  }

  /** The class and type names written. */
  Collection<ClassReference> getClassReferences();

  /** Whether null is allowed. */
  boolean isNullable();
}

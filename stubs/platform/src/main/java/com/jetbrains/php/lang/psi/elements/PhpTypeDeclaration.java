// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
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

  /** The types named: each class reference's fully qualified name, {@code null} for a leading {@code ?}. */
  default com.jetbrains.php.lang.psi.resolve.types.PhpType getType() {
    com.jetbrains.php.lang.psi.resolve.types.PhpType type = new com.jetbrains.php.lang.psi.resolve.types.PhpType();
    for (ClassReference reference : PsiTreeUtil.getChildrenOfTypeAsList(this, ClassReference.class)) type.add(reference.getFQN());
    if (getText().trim().startsWith("?")) type.add(com.jetbrains.php.lang.psi.resolve.types.PhpType.NULL);
    return type;
  }

  default com.jetbrains.php.lang.psi.resolve.types.PhpType getGlobalType() {
    return getType().global(getProject());
  }

  /** Writes the type in place of the declared one. */
  void update(com.jetbrains.php.lang.psi.resolve.types.PhpType newType);
}

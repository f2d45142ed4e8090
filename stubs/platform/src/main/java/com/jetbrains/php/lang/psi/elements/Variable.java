// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface Variable extends PhpNamedElement, PhpReference, RWAccess {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpVariable(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Variable;

  /** Whether the variable is declared here: assigned, a parameter, a catch or foreach variable. */
  boolean isDeclaration();

  @Override
  String getName();

  @Override
  CharSequence getNameCS();

  @Override
  ASTNode getNameNode();

  @Override
  String getFQN();

  @Override
  String getNamespaceName();

  /** Whether the name is written in the code, rather than computed as in {@code $$a}. */
  default boolean canReadName() {
    return getNameNode() != null;
  }
}

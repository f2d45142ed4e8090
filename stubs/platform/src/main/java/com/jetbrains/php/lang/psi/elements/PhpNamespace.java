// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpNamespace extends PhpNamedElement, com.jetbrains.php.codeInsight.PhpScopeHolder {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpNamespace(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpNamespace;

  /** Whether the namespace's code stands in braces, {@code namespace A { ... }}. */
  default boolean isBraced() {
    return getText().trim().endsWith("}");
  }

  /** The statements of the namespace: the group of its body, or of the code after a plain {@code namespace A;}. */
  default GroupStatement getStatements() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, GroupStatement.class);
  }
}

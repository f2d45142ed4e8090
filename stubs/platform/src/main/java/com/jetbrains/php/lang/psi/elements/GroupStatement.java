// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface GroupStatement extends Statement {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof GroupStatement;

  /** The group's one statement; null when it has none or more than one. */
  default Statement getOnlyStatement() {
    java.util.List<Statement> statements = PsiTreeUtil.getChildrenOfTypeAsList(this, Statement.class);
    return statements.size() == 1 ? statements.get(0) : null;
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpGroupStatement(this);
    else visitor.visitElement(this);
  }
}

package com.jetbrains.php.refactoring;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

/** Adds {@code use} statements. */
public final class PhpAliasImporter {
  private PhpAliasImporter() {
  }

  /**
   * Adds {@code use [keyword] fqn [as alias];} to the scope (a file or namespace body): after its last use statement, else
   * at its start.
   */
  public static PhpUseList insertUseStatementWithKeyword(String keyword, String fqn, String alias, PhpPsiElement scope) {
    PhpUseList useList = PhpPsiElementFactory.createUseStatementWithKeyword(scope.getProject(), keyword, fqn, alias);
    PsiElement anchor = null;
    // The last use list wins, so the new statement goes after every existing one.
    for (PsiElement child : scope.getChildren()) if (child instanceof PhpUseList) anchor = child;
    // With no use statement yet, the new one goes before the first child. The element returned is
    // the one added to the tree.
    return (PhpUseList)(anchor != null ? scope.addAfter(useList, anchor) : scope.addBefore(useList, scope.getFirstChild()));
  }
}

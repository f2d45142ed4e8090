package com.jetbrains.php.dql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A class name in a query, optionally with its namespace.
 */
public interface DqlFullyQualifiedName extends PsiElement {
  /**
   * Null when the name has no namespace part, as in a bare "User".
   */
  @Nullable
  DqlNamespaceReferenceExpression getNamespaceReferenceExpression();
}

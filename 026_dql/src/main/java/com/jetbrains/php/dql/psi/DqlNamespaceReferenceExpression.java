package com.jetbrains.php.dql.psi;

import com.intellij.psi.PsiElement;

/**
 * The namespace part of a fully qualified class name, e.g. "App\Entity" in "App\Entity\User".
 */
public interface DqlNamespaceReferenceExpression extends PsiElement {
}

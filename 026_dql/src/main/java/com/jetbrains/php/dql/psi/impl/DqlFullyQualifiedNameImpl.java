/*
 * PSI element for a qualified class name whose namespace part, when written, is one of its direct
 * children.
 */
package com.jetbrains.php.dql.psi.impl;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.dql.psi.DqlFullyQualifiedName;
import com.jetbrains.php.dql.psi.DqlNamespaceReferenceExpression;

import org.jetbrains.annotations.Nullable;

public class DqlFullyQualifiedNameImpl extends CompositePsiElement implements DqlFullyQualifiedName {
  public DqlFullyQualifiedNameImpl(IElementType type) {
    super(type);
  }

  @Override
  public @Nullable DqlNamespaceReferenceExpression getNamespaceReferenceExpression() {
    // Only direct children are searched and the first match is returned, so a bare class name
    // gives null.
    return PsiTreeUtil.getChildOfType(this, DqlNamespaceReferenceExpression.class);
  }
}

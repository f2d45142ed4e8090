/*
 * PSI element for the namespace part of a qualified class name; it only marks the node with the
 * interface that DqlFullyQualifiedNameImpl looks for among its children.
 */
package com.jetbrains.php.dql.psi.impl;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.dql.psi.DqlNamespaceReferenceExpression;

public class DqlNamespaceReferenceExpressionImpl extends CompositePsiElement implements DqlNamespaceReferenceExpression {
  public DqlNamespaceReferenceExpressionImpl(IElementType type) {
    super(type);
  }
}

package com.jetbrains.php.dql.psi.impl;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * A literal in a query: a string, number, boolean or character token.
 */
public class DqlLiteralImpl extends CompositePsiElement {
  /**
   * The element type comes from the caller.
   */
  public DqlLiteralImpl(IElementType type) {
    super(type);
  }
}

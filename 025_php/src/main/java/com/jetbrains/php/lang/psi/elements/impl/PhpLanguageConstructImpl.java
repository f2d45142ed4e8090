package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;

/** The base of language constructs written like calls: {@code list()}, {@code isset()}, {@code empty()} and the like. */
public class PhpLanguageConstructImpl extends PhpExpressionImpl {
  /**
   * Only a tree-node constructor is offered, so this element is never built from a stub.
   */
  public PhpLanguageConstructImpl(ASTNode node) {
    super(node);
  }
}

package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;

/** The base of PHP PSI that is never kept in stubs. */
public class PhpASTElementImpl extends PhpPsiElementImpl<StubElement> {
  /**
   * Built only from a tree node; there is no stub constructor.
   */
  public PhpASTElementImpl(ASTNode node) {
    super(node);
  }
}

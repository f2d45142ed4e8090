package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.elements.Statement;

/** A statement made of an expression and its {@code ;}, e.g. {@code $a = 1;}. */
public class StatementImpl extends PhpPsiElementImpl<StubElement> implements Statement {
  /**
   * Only a tree node builds a statement; there is no stub constructor here.
   */
  public StatementImpl(ASTNode node) {
    super(node);
  }
}

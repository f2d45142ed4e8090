package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;

/** A group of statements, {@code { ... }}, or the statements of a case. */
public class GroupStatementImpl extends PhpPsiElementImpl<StubElement> implements GroupStatement {
  public GroupStatementImpl(ASTNode node) {
    super(node);
  }
}

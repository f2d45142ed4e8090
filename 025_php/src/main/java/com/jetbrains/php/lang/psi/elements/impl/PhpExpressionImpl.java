package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;

/** The base of PHP expressions: their type comes from the type analysis of the expression. */
public class PhpExpressionImpl extends PhpASTElementImpl implements PhpExpression {
  public PhpExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PhpType getType() {
    return PhpTypeInfo.getType(this);
  }
}

package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;

/** The base of PHP expressions: their type comes from the type analysis of the expression; a number literal is int or float. */
public class PhpExpressionImpl extends PhpASTElementImpl implements PhpExpression {
  public PhpExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PhpType getType() {
    // A number literal is typed from its text alone, without type analysis.
    if (getNode() != null && getNode().getElementType() == PhpElementTypes.NUMBER) return new PhpType().add(getNumberType());
    return PhpTypeInfo.getType(this);
  }

  /** The type signature of a number literal: float when it has a point or an exponent (and is not hexadecimal), else int. */
  public String getNumberType() {
    String text = getText().trim().toLowerCase(java.util.Locale.ROOT);
    boolean hex = text.startsWith("0x");
    // Hex is checked first because its digits may contain e: 0x1e is int, while 1e3, 1E3 and 1.5
    // are float.
    return !hex && (text.contains(".") || text.contains("e")) ? PhpType._FLOAT : PhpType._INT;
  }
}

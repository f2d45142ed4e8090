package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

/**
 * The unary-expression grammar's token sets. Only the increment/decrement operators are here so far: the
 * annotator asks for them; unary expressions themselves are parsed by {@link Expression}.
 */
public final class UnaryExpression {
  /** {@code ++} and {@code --}, prefix or postfix. */
  public static final TokenSet INC_DEC_OPERATORS = TokenSet.create(PhpTokenTypes.opINCREMENT, PhpTokenTypes.opDECREMENT);

  /**
   * Never instantiated; the class only carries the token set.
   */
  private UnaryExpression() {
  }
}

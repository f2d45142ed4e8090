package com.jetbrains.php.lang.parser.parsing.expressions.primary;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.expressions.StaticScalar;

/** Parses scalars written in the code. */
public final class Scalar {
  private Scalar() {
  }

  /** Eats a quoted string from its opening quote to its closing one; the caller marks it as the returned type. */
  public static IElementType parseStringLiteral(PhpPsiBuilder builder) {
    // Remembers the opening quote so that the closing one must be of the same kind.
    boolean singleQuoted = builder.compareAndEat(PhpTokenTypes.chLSINGLE_QUOTE);
    if (!singleQuoted) builder.match(PhpTokenTypes.chLDOUBLE_QUOTE);
    // Body and escape tokens may alternate in any order and number. An empty string eats none.
    while (builder.compareAndEat(StaticScalar.STRING_BODY) || builder.compareAndEat(PhpTokenTypes.ESCAPE_SEQUENCE)) {
      // the string's body
    }
    builder.match(singleQuoted ? PhpTokenTypes.chRSINGLE_QUOTE : PhpTokenTypes.chRDOUBLE_QUOTE);
    return PhpElementTypes.STRING;
  }
}

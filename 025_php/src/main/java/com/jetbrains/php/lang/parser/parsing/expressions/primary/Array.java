package com.jetbrains.php.lang.parser.parsing.expressions.primary;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;

/** Parses what may follow an array or string value: an index ({@code 'abc'[0]}) or a call ({@code 'strlen'('x')}). */
public final class Array {
  private Array() {
  }

  /**
   * Wraps the value that the done marker covers in the index accesses and calls that follow it; returns the type of the
   * outermost node, or the value's own type when nothing follows.
   */
  public static IElementType tryParsingArrayDerefOrFunctionCall(PhpPsiBuilder builder, IElementType type, PsiBuilder.Marker value) {
    IElementType result = type;
    PsiBuilder.Marker current = value;
    // Loops so that chained suffixes nest. `'abc'[0][1]` gives an access whose base is another
    // access, each wrapping the one before.
    while (builder.compare(PhpTokenTypes.chLBRACKET) || builder.compare(PhpTokenTypes.chLPAREN)) {
      // precede() opens a marker where the current node starts, so the new node covers both the
      // value and the suffix.
      PsiBuilder.Marker outer = current.precede();
      if (builder.compareAndEat(PhpTokenTypes.chLBRACKET)) {
        PsiBuilder.Marker index = builder.mark();
        Expression.parse(builder);
        index.done(PhpElementTypes.ARRAY_KEY);
        builder.match(PhpTokenTypes.chRBRACKET);
        result = PhpElementTypes.ARRAY_ACCESS_EXPRESSION;
      }
      else {
        // Eats the opening parenthesis, which the loop condition has already seen.
        builder.advanceLexer();
        PsiBuilder.Marker parameters = builder.mark();
        ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, Expression::parse, true);
        parameters.done(PhpElementTypes.PARAMETER_LIST);
        builder.match(PhpTokenTypes.chRPAREN);
        result = PhpElementTypes.FUNCTION_CALL;
      }
      // result always holds the latest suffix's type, so the method returns the outermost node's
      // type.
      outer.done(result);
      current = outer;
    }
    return result;
  }
}

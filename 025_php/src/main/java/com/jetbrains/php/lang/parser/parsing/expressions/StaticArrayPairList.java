/*
 * Hands the comma-separated list to ListParsingHelper and supplies parseElement for each item,
 * which reads a scalar and turns it into a key only when => follows.
 */
package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/** Parses the elements of an array in a constant expression: {@code 1, 'a' => 2}. */
public final class StaticArrayPairList {
  private StaticArrayPairList() {
  }

  /** Returns the number of elements. */
  public static int parse(PhpPsiBuilder builder) {
    return ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, StaticArrayPairList::parseElement, true);
  }

  private static IElementType parseElement(PhpPsiBuilder builder) {
    // element may wrap a whole pair and first the scalar before =>; which one is closed is known
    // only from the token that follows.
    PsiBuilder.Marker element = builder.mark();
    PsiBuilder.Marker first = builder.mark();
    if (StaticScalar.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
      first.drop();
      element.drop();
      return PhpElementTypes.EMPTY_INPUT;
    }
    // Without =>, a scalar such as 1 becomes ARRAY_VALUE alone and the outer marker is dropped.
    if (!builder.compare(PhpTokenTypes.opHASH_ARRAY)) {
      first.done(PhpElementTypes.ARRAY_VALUE);
      element.drop();
      return PhpElementTypes.ARRAY_VALUE;
    }
    first.done(PhpElementTypes.ARRAY_KEY);
    builder.advanceLexer();
    PsiBuilder.Marker value = builder.mark();
    // 'a' => with no value reports an error but still closes an empty ARRAY_VALUE and the pair.
    if (StaticScalar.parse(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
    value.done(PhpElementTypes.ARRAY_VALUE);
    element.done(PhpElementTypes.HASH_ARRAY_ELEMENT);
    return PhpElementTypes.HASH_ARRAY_ELEMENT;
  }
}

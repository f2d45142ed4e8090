package com.jetbrains.php.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

/** Parses lists of elements separated by commas. */
public final class ListParsingHelper {
  private ListParsingHelper() {
  }

  /** Parses one element; returns its type, or {@link PhpElementTypes#EMPTY_INPUT} when there was none. */
  public interface ParserPart {
    IElementType parse(PhpPsiBuilder builder);
  }

  /**
   * Parses elements separated by commas, starting with one; returns how many were parsed. A comma with no element after
   * it ends the list, which is an error unless a trailing comma is allowed.
   */
  public static int parseCommaDelimitedExpressionWithLeadExpr(PhpPsiBuilder builder, ParserPart parser, boolean allowTrailingComma) {
    // No first element means an empty list and no error; the caller decides whether that is
    // allowed.
    if (parser.parse(builder) == PhpElementTypes.EMPTY_INPUT) return 0;
    int count = 1;
    while (builder.compareAndEat(PhpTokenTypes.opCOMMA)) {
      // A comma followed by nothing ends the list: "a, b," stops after b with a count of 2.
      if (parser.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
        if (!allowTrailingComma) builder.error(PhpParserErrors.getExpressionExpectedMessage());
        break;
      }
      count++;
    }
    return count;
  }
}

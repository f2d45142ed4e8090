/*
 * Parses a PHP match expression into a MATCH_EXPRESSION node: a subject in parentheses, then a
 * brace-delimited, comma-separated list of arms. Each arm is either default or a comma list of
 * condition expressions, followed by a separator and a body expression. parse hands each arm to
 * parseMatchArm through ListParsingHelper, and parseMatchArm reads the conditions via
 * parseMatchArmConditions. When the keyword turns out not to begin a match expression, the marker
 * is rolled back and the token is remapped to an identifier. EMPTY_INPUT is then returned, so
 * callers can try another parse from the same position.
 */
package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/**
 * Parser for PHP match expressions. If {@code match} is followed by a scope
 * resolution operator or an opening bracket, it is remapped back to an
 * identifier and nothing is parsed.
 */
public class MatchExpression {

  public static IElementType parse(PhpPsiBuilder builder) {
    // An identifier spelled match in any letter case is remapped to the keyword so parsing can go
    // on; any other token yields EMPTY_INPUT with nothing consumed.
    if (builder.getTokenType() != PhpTokenTypes.kwMATCH) {
      if (builder.getTokenType() == PhpTokenTypes.IDENTIFIER
          && "match".equalsIgnoreCase(builder.getTokenText())) {
        builder.remapToMatchKeyword();
      } else {
        return PhpElementTypes.EMPTY_INPUT;
      }
    }

    PsiBuilder.Marker mark = builder.mark();

    builder.advanceLexer();

    // A following :: or [ means this token does not start a match expression, so the keyword is
    // undone before returning.
    if (builder.compare(PhpTokenTypes.SCOPE_RESOLUTION)
        || builder.compare(PhpTokenTypes.chLBRACKET)) {
      mark.rollbackTo();
      builder.remapToIdentifier();

      return PhpElementTypes.EMPTY_INPUT;
    }

    builder.match(PhpTokenTypes.chLPAREN);

    IElementType expr = Expression.parse(builder);

    if (expr == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }

    builder.match(PhpTokenTypes.chRPAREN);

    builder.match(PhpTokenTypes.chLBRACE);

    int numberOfArms = ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(
        builder,
        MatchExpression::parseMatchArm,
        true);

    // With no arms, a builder that reports no match-expression support gets the whole construct
    // undone and treated as an identifier; otherwise an empty arm list is an error but the node is
    // still built.
    if (numberOfArms == 0) {
      if (!builder.matchExpressionSupported()) {
        mark.rollbackTo();
        builder.remapToIdentifier();

        return PhpElementTypes.EMPTY_INPUT;
      }

      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }

    builder.match(PhpTokenTypes.chRBRACE);

    mark.done(PhpElementTypes.MATCH_EXPRESSION);

    return PhpElementTypes.MATCH_EXPRESSION;
  }

  /**
   * Wraps conditions, separator and body in one marker; the node is DEFAULT_MATCH_ARM for a
   * default arm and MATCH_ARM otherwise.
   */
  private static IElementType parseMatchArm(PhpPsiBuilder builder) {
    PsiBuilder.Marker mark = builder.mark();
    IElementType result = parseMatchArmConditions(builder);
    // Either => or : is accepted as the separator; a separator with no conditions before it is
    // reported but the arm is still completed.
    if (builder.compare(PhpTokenTypes.opHASH_ARRAY)
        || builder.compare(PhpTokenTypes.opCOLON)) {
      if (result == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getExpressionExpectedMessage());
      }
      builder.advanceLexer();
    } else {
      // Without a separator, parsed conditions trigger an "=>" error, and with match support the
      // arm is closed as conditions only, without a body; otherwise EMPTY_INPUT tells the list
      // helper no arm was found.
      if (result != PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.expected("=>"));
        if (builder.matchExpressionSupported()) {
          mark.done(result);

          return result;
        }
      }

      mark.drop();

      return PhpElementTypes.EMPTY_INPUT;
    }
    IElementType body = Expression.parse(builder);
    if (body == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }
    // The result is EMPTY_INPUT only when a separator came with no conditions; for example "=> 1"
    // still becomes a MATCH_ARM.
    IElementType matchArmType = result != PhpElementTypes.EMPTY_INPUT ? result : PhpElementTypes.MATCH_ARM;
    mark.done(matchArmType);
    return matchArmType;
  }

  private static IElementType parseMatchArmConditions(PhpPsiBuilder builder) {
    // A comma directly after default is eaten as well, so "default, => x" parses as a default arm.
    if (builder.compareAndEat(PhpTokenTypes.kwDEFAULT)) {
      // consume comma after default statement
      builder.compareAndEat(PhpTokenTypes.opCOMMA);
      return PhpElementTypes.DEFAULT_MATCH_ARM;
    }
    int numberOfConditions = ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, Expression::parse, true);
    if (numberOfConditions == 0) {
      return PhpElementTypes.EMPTY_INPUT;
    }
    return PhpElementTypes.MATCH_ARM;
  }
}

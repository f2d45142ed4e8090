/*
 * Parses expressions by recursive descent: parseBinary takes one PRECEDENCE set per call and, past
 * the last, hands over to parseUnary, which handles prefix operators and assignments over
 * parsePrimary. Each method returns the type of the node it closed, or EMPTY_INPUT when nothing
 * matched, and callers decide on errors from that value.
 */
package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

import java.util.List;

/**
 * Parses an expression: variables, constant expressions ({@link StaticScalar}), match expressions, parenthesized and
 * unary expressions, assignments, and binary operators by their precedence.
 */
public final class Expression {
  /** Binary operators from the loosest to the tightest binding, with the type of the node each makes. */
  private static final List<TokenSet> PRECEDENCE = List.of(
    TokenSet.create(PhpTokenTypes.opLIT_OR),
    TokenSet.create(PhpTokenTypes.opLIT_XOR),
    TokenSet.create(PhpTokenTypes.opLIT_AND),
    TokenSet.create(PhpTokenTypes.opCOALESCE),
    TokenSet.create(PhpTokenTypes.opOR),
    TokenSet.create(PhpTokenTypes.opAND),
    TokenSet.orSet(PhpTokenTypes.tsBIT_BINARY_OPS),
    TokenSet.create(PhpTokenTypes.opEQUAL, PhpTokenTypes.opNOT_EQUAL, PhpTokenTypes.opIDENTICAL, PhpTokenTypes.opNOT_IDENTICAL,
                    PhpTokenTypes.opSPACESHIP),
    TokenSet.create(PhpTokenTypes.opLESS, PhpTokenTypes.opGREATER, PhpTokenTypes.opLESS_OR_EQUAL, PhpTokenTypes.opGREATER_OR_EQUAL),
    TokenSet.create(PhpTokenTypes.opPLUS, PhpTokenTypes.opMINUS, PhpTokenTypes.opCONCAT),
    TokenSet.create(PhpTokenTypes.opMUL, PhpTokenTypes.opDIV, PhpTokenTypes.opREM),
    TokenSet.create(PhpTokenTypes.kwINSTANCEOF));
  /**
   * Checked only where an operand begins, so + or - there is a prefix, while after an operand the
   * PRECEDENCE loop takes it as binary.
   */
  private static final TokenSet UNARY_OPS =
    TokenSet.orSet(PhpTokenTypes.tsCAST_OPS, TokenSet.create(PhpTokenTypes.opNOT, PhpTokenTypes.opMINUS, PhpTokenTypes.opPLUS,
                                                             PhpTokenTypes.opBIT_NOT, PhpTokenTypes.opSILENCE));

  private Expression() {
  }

  /** Returns the type of the outermost node, or {@link PhpElementTypes#EMPTY_INPUT} when there is no expression. */
  public static IElementType parse(PhpPsiBuilder builder) {
    return parseBinary(builder, 0);
  }

  /**
   * For 1 - 2 - 3 at the additive level: 1 is parsed from the tighter level, the loop closes 1 -
   * 2, precede() opens a marker before it, and the next pass closes (1 - 2) - 3, so operators of
   * one level group left to right.
   */
  private static IElementType parseBinary(PhpPsiBuilder builder, int level) {
    if (level == PRECEDENCE.size()) return parseUnary(builder);
    PsiBuilder.Marker left = builder.mark();
    IElementType result = parseBinary(builder, level + 1);
    // No left operand: the marker is dropped and EMPTY_INPUT passes up unchanged.
    if (result == PhpElementTypes.EMPTY_INPUT) {
      left.drop();
      return result;
    }
    while (builder.compare(PRECEDENCE.get(level))) {
      IElementType operator = builder.getTokenType();
      builder.advanceLexer();
      // A missing right operand is reported, yet the node is still closed around the operator.
      if (parseBinary(builder, level + 1) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
      result = binaryType(operator);
      // done comes before precede(): the new marker starts where the closed node starts, ready to
      // wrap it on the next pass.
      left.done(result);
      left = left.precede();
    }
    // The last open marker wraps nothing new, so it is dropped; with no operator the operand's own
    // type is returned.
    left.drop();
    return result;
  }

  /**
   * The single-operator checks come before the sets; any operator matched by none of them gives
   * LOGICAL_EXPRESSION.
   */
  private static IElementType binaryType(IElementType operator) {
    if (operator == PhpTokenTypes.opCONCAT) return PhpElementTypes.CONCATENATION_EXPRESSION;
    if (operator == PhpTokenTypes.opCOALESCE) return PhpElementTypes.COALESCE_EXPRESSION;
    if (operator == PhpTokenTypes.kwINSTANCEOF) return PhpElementTypes.INSTANCEOF_EXPRESSION;
    if (PhpTokenTypes.tsCOMPARE_OPS.contains(operator)) return PhpElementTypes.EQUALITY_EXPRESSION;
    if (PhpTokenTypes.tsMATH_OPS.contains(operator)) return PhpElementTypes.ADDITIVE_EXPRESSION;
    if (PhpTokenTypes.tsBIT_BINARY_OPS.contains(operator)) return PhpElementTypes.BIT_EXPRESSION;
    return PhpElementTypes.LOGICAL_EXPRESSION;
  }

  /**
   * A prefix applies to the unary expression after it, so -!$a nests two nodes, both below any
   * binary operator.
   */
  private static IElementType parseUnary(PhpPsiBuilder builder) {
    if (builder.compare(UNARY_OPS)) {
      PsiBuilder.Marker unary = builder.mark();
      IElementType operator = builder.getTokenType();
      builder.advanceLexer();
      if (parseUnary(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
      IElementType type = PhpTokenTypes.tsCAST_OPS.contains(operator) ? PhpElementTypes.CAST_EXPRESSION : PhpElementTypes.UNARY_EXPRESSION;
      unary.done(type);
      return type;
    }
    PsiBuilder.Marker operand = builder.mark();
    IElementType result = parsePrimary(builder);
    // An assignment is seen only after a primary operand, and its right side is parsed from level
    // 0, so $a = 1 + 2 takes 1 + 2 as the value; the operand marker lets the node cover both
    // sides.
    if (result != PhpElementTypes.EMPTY_INPUT && builder.compare(PhpTokenTypes.tsASGN_OPS)) {
      builder.advanceLexer();
      if (parse(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
      operand.done(PhpElementTypes.ASSIGNMENT_EXPRESSION);
      return PhpElementTypes.ASSIGNMENT_EXPRESSION;
    }
    operand.drop();
    return result;
  }

  private static IElementType parsePrimary(PhpPsiBuilder builder) {
    if (builder.compare(PhpTokenTypes.VARIABLE)) {
      PsiBuilder.Marker variable = builder.mark();
      builder.advanceLexer();
      variable.done(PhpElementTypes.VARIABLE);
      return PhpElementTypes.VARIABLE;
    }
    if (builder.compare(PhpTokenTypes.chLPAREN)) {
      PsiBuilder.Marker parenthesized = builder.mark();
      builder.advanceLexer();
      if (parse(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
      // A missing ) is reported by match, and the node is still closed.
      builder.match(PhpTokenTypes.chRPAREN);
      parenthesized.done(PhpElementTypes.PARENTHESIZED_EXPRESSION);
      return PhpElementTypes.PARENTHESIZED_EXPRESSION;
    }
    IElementType match = MatchExpression.parse(builder);
    return match != PhpElementTypes.EMPTY_INPUT ? match : StaticScalar.parse(builder);
  }
}

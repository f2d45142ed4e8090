package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import org.jetbrains.annotations.Nullable;

/** How tightly PHP's operators bind and in which direction operators of one level group. */
public final class PhpParenthesesPrecedenceAnalyzer {
  public enum Associativity {
    LEFT, RIGHT, NON_ASSOCIATIVE
  }

  /** The operator levels, the loosest first, as PHP 8 orders them. */
  private static final TokenSet[] LEVELS = {
    TokenSet.create(PhpTokenTypes.opLIT_OR), TokenSet.create(PhpTokenTypes.opLIT_XOR), TokenSet.create(PhpTokenTypes.opLIT_AND),
    PhpTokenTypes.tsASGN_OPS, TokenSet.create(PhpTokenTypes.opQUEST), TokenSet.create(PhpTokenTypes.opCOALESCE),
    TokenSet.create(PhpTokenTypes.opOR), TokenSet.create(PhpTokenTypes.opAND), TokenSet.create(PhpTokenTypes.opBIT_OR),
    TokenSet.create(PhpTokenTypes.opBIT_XOR), TokenSet.create(PhpTokenTypes.opBIT_AND),
    TokenSet.create(PhpTokenTypes.opEQUAL, PhpTokenTypes.opNOT_EQUAL, PhpTokenTypes.opIDENTICAL, PhpTokenTypes.opNOT_IDENTICAL,
                    PhpTokenTypes.opSPACESHIP),
    TokenSet.create(PhpTokenTypes.opLESS, PhpTokenTypes.opLESS_OR_EQUAL, PhpTokenTypes.opGREATER, PhpTokenTypes.opGREATER_OR_EQUAL),
    TokenSet.create(PhpTokenTypes.opCONCAT), TokenSet.create(PhpTokenTypes.opSHIFT_LEFT, PhpTokenTypes.opSHIFT_RIGHT),
    TokenSet.create(PhpTokenTypes.opPLUS, PhpTokenTypes.opMINUS), TokenSet.create(PhpTokenTypes.opMUL, PhpTokenTypes.opDIV, PhpTokenTypes.opREM),
    TokenSet.create(PhpTokenTypes.opNOT), TokenSet.create(PhpTokenTypes.kwINSTANCEOF),
    TokenSet.orSet(PhpTokenTypes.tsCAST_OPS, TokenSet.create(PhpTokenTypes.opINCREMENT, PhpTokenTypes.opDECREMENT, PhpTokenTypes.opBIT_NOT,
                                                            PhpTokenTypes.opSILENCE)),
    TokenSet.create(PhpTokenTypes.opPOW)};
  private static final TokenSet RIGHT_ASSOCIATIVE = TokenSet.orSet(PhpTokenTypes.tsASGN_OPS, TokenSet.create(PhpTokenTypes.opCOALESCE, PhpTokenTypes.opPOW));
  /**
   * The equality and comparison levels by index; moving a level in LEVELS must move these indices
   * too.
   */
  private static final TokenSet NON_ASSOCIATIVE = TokenSet.orSet(LEVELS[11], LEVELS[12]);

  private PhpParenthesesPrecedenceAnalyzer() {
  }

  /**
   * How operators of the expression's level group: a unary prefix operator applies to all that follows it (right), the
   * comparisons do not chain, the others as PHP defines them; an expression of no operator is non-associative.
   */
  public static Associativity getAssociativity(PsiElement expression) {
    // A prefix operator applies to all that follows it, so it groups to the right.
    if (expression instanceof UnaryExpression) return Associativity.RIGHT;
    // Nested ternaries without parentheses are not grouped either way.
    if (expression instanceof TernaryExpression) return Associativity.NON_ASSOCIATIVE;
    IElementType operation = getOperationType(expression);
    // No operator, or a comparison: the operands do not chain, as in $a == $b == $c.
    if (operation == null || NON_ASSOCIATIVE.contains(operation)) return Associativity.NON_ASSOCIATIVE;
    // Assignments, ?? and ** group to the right, as $a ** $b ** $c is $a ** ($b ** $c); every
    // other operator groups to the left.
    return RIGHT_ASSOCIATIVE.contains(operation) ? Associativity.RIGHT : Associativity.LEFT;
  }

  /** The level of the expression's operator, higher binding tighter; -1 for an expression of no operator. */
  static int getPrecedence(PsiElement expression) {
    // The ternary shares the level of its ?.
    if (expression instanceof TernaryExpression) return indexOf(PhpTokenTypes.opQUEST);
    if (expression instanceof UnaryExpression) {
      IElementType operation = getOperationType(expression);
      // the minus and plus signs bind as the other prefix operators do
      return operation == PhpTokenTypes.opNOT ? indexOf(operation) : indexOf(PhpTokenTypes.opSILENCE);
    }
    IElementType operation = getOperationType(expression);
    // -1 when the expression has no operator, or one that no level lists.
    return operation == null ? -1 : indexOf(operation);
  }

  private static int indexOf(IElementType operation) {
    // The first level holding the operator wins, so an operator must appear in one level only.
    for (int i = 0; i < LEVELS.length; i++) if (LEVELS[i].contains(operation)) return i;
    return -1;
  }

  private static @Nullable IElementType getOperationType(PsiElement expression) {
    if (expression instanceof BinaryExpression) return ((BinaryExpression)expression).getOperationType();
    if (expression instanceof UnaryExpression) {
      PsiElement operation = ((UnaryExpression)expression).getOperation();
      // An operator with no token gives null, and its expression then has no precedence.
      return operation == null ? null : operation.getNode().getElementType();
    }
    // Every assignment is looked up by =, and so lands on the assignment level.
    if (expression instanceof AssignmentExpression) return PhpTokenTypes.opASGN;
    return null;
  }
}

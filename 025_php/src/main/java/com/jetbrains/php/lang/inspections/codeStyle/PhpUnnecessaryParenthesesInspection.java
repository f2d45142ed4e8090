package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import org.jetbrains.annotations.NotNull;

/** The inspection of parentheses that change nothing; its helper tells such parentheses. */
public final class PhpUnnecessaryParenthesesInspection {
  private PhpUnnecessaryParenthesesInspection() {
  }

  /**
   * Whether the code means the same without the parentheses: around an expression of no operator, outside of any
   * operator, or around an operator that binds tighter than the one outside (or as tight, on the side it groups to).
   */
  public static boolean isParensUnnecessary(@NotNull ParenthesizedExpression parenthesized) {
    PhpPsiElement inner = parenthesized.getArgument();
    // Empty parentheses are kept.
    if (inner == null) return false;
    int innerPrecedence = PhpParenthesesPrecedenceAnalyzer.getPrecedence(inner);
    // No operator inside, as ($a) or (f()): nothing to regroup.
    if (innerPrecedence < 0) return true;
    PsiElement parent = parenthesized.getParent();
    // A prefix operator outside is taken to need its parentheses.
    if (parent instanceof UnaryExpression) return false;
    // No operator outside, as in an argument list or a return, so the parentheses change nothing.
    if (!(parent instanceof BinaryExpression || parent instanceof TernaryExpression || parent instanceof AssignmentExpression)) return true;
    // Parentheses around an assignment's target are kept; only the assigned value is looked at.
    if (parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getValue() != parenthesized) return false;
    int outerPrecedence = PhpParenthesesPrecedenceAnalyzer.getPrecedence(parent);
    // $a + ($b * $c): 16 above 15, so they go; ($a + $b) * $c: 15 below 16, so they stay.
    if (innerPrecedence != outerPrecedence) return innerPrecedence > outerPrecedence;
    // A ternary or assignment inside one of its own kind keeps its parentheses.
    if (!(parent instanceof BinaryExpression)) return false;
    PhpParenthesesPrecedenceAnalyzer.Associativity associativity = PhpParenthesesPrecedenceAnalyzer.getAssociativity(parent);
    boolean left = ((BinaryExpression)parent).getLeftOperand() == parenthesized;
    // Same level: ($a - $b) - $c may drop them, $a - ($b - $c) may not; ** only drops them on the
    // right; a comparison always keeps them.
    return associativity == PhpParenthesesPrecedenceAnalyzer.Associativity.LEFT ? left
                                                                                : associativity == PhpParenthesesPrecedenceAnalyzer.Associativity.RIGHT && !left;
  }
}

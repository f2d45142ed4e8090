/*
 * Derives a data-flow value of type E from a PHP condition, given the truth value that condition
 * is assumed to have on a branch. performDFA recurses through logical not, and/or, parentheses,
 * ternaries, assignments and comparisons against true/false literals. It carries the assumed truth
 * value down each step and merges operand results through the subclass's and()/or(). Any other
 * expression yields getEmpty().
 */
package com.jetbrains.php.codeInsight.dataFlow;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpConditionDFAnalyzer<E> extends PhpDFAnalyzer<E> {

  /**
   * Whether the operator is in this set decides if a comparison with a true/false literal keeps or
   * flips the assumed truth value.
   */
  protected static final TokenSet EQUALITY_TOKENS = TokenSet.create(PhpTokenTypes.opEQUAL, PhpTokenTypes.opIDENTICAL);

  private final TokenSet NOT_EQUALITY_TOKENS = TokenSet.create(PhpTokenTypes.opNOT_EQUAL, PhpTokenTypes.opNOT_IDENTICAL);
  /**
   * Only these four operators get the true/false literal shortcut; other comparisons fall through
   * to getEmpty().
   */
  private final TokenSet COMPARISON_EQUALITY_OPS = TokenSet.orSet(EQUALITY_TOKENS, NOT_EQUALITY_TOKENS);

  @Override
  public @NotNull E performDFA(@NotNull PhpConditionInstruction instruction) {
    return performDFA(instruction.getCondition(), instruction.getResult());
  }

  /**
   * result is the truth value the condition is taken to have, for example false when analysing the
   * else branch.
   */
  public @NotNull E performDFA(@Nullable PsiElement condition, boolean result) {

    if (condition == null) {
      return getEmpty();
    }

    if (condition instanceof UnaryExpression) {
      UnaryExpression unaryExpression = (UnaryExpression)condition;
      PsiElement operation = unaryExpression.getOperation();
      if (operation != null) {
        IElementType operationType = operation.getNode().getElementType();

        // Logical not is the only unary operator handled: it inverts the assumed result, and any
        // other operator falls through to getEmpty().
        if (operationType == PhpTokenTypes.opNOT) {
          return performDFA(unaryExpression.getValue(), !result);
        }
      }
    }
    else if (condition instanceof BinaryExpression) {
      BinaryExpression binaryExpression = (BinaryExpression)condition;
      IElementType operationType = binaryExpression.getOperationType();

      // Both operands are analysed with the same assumed result, and the subclass and() receives
      // that result as well. A false `a && b` does not mean both operands are false, so the merge
      // may need to differ by result.
      if (PhpTokenTypes.tsAND_OPS.contains(operationType)) {
        return and(performDFA(binaryExpression.getLeftOperand(), result),
                   performDFA(binaryExpression.getRightOperand(), result), result);
      }

      if (PhpTokenTypes.tsOR_OPS.contains(operationType)) {
        return or(performDFA(binaryExpression.getLeftOperand(), result),
                  performDFA(binaryExpression.getRightOperand(), result), result);
      }

      if (COMPARISON_EQUALITY_OPS.contains(operationType)) {
        PsiElement left = binaryExpression.getLeftOperand();
        PsiElement right = binaryExpression.getRightOperand();

        // The literal may sit on either side, as in `$x === true` or `true === $x`, so the right
        // operand is tried as the literal first and then the operands are swapped.
        E dfaFromBooleanComparison = performDFAFromBooleanComparison(left, right, operationType, result);
        if (dfaFromBooleanComparison != null) return dfaFromBooleanComparison;
        E flippedDfaFromBooleanComparison = performDFAFromBooleanComparison(right, left, operationType, result);
        if (flippedDfaFromBooleanComparison != null) return flippedDfaFromBooleanComparison;
      }
    }
    else if (condition instanceof ParenthesizedExpression) {
      return performDFA(((ParenthesizedExpression)condition).extract(), result);
    }
    else if (condition instanceof TernaryExpression) {
      // The ternary's condition part is not analysed; the two variants are merged with or()
      // because either one may supply the value.
      return or(performDFA(((TernaryExpression)condition).getTrueVariant(), result),
                performDFA(((TernaryExpression)condition).getFalseVariant(), result), result);
    }
    else if (condition instanceof AssignmentExpression) {
      // An assignment used as a condition, such as `if ($a = foo())`, is judged by its assigned
      // value.
      return performDFA(((AssignmentExpression)condition).getValue(), result);
    }

    return getEmpty();
  }

  @Nullable
  protected E performDFAFromBooleanComparison(PsiElement left, PsiElement right, IElementType operationType, boolean result) {
    // Example: for `$x !== false` assumed true, the operator is not an equality token, so false !=
    // true gives true and `$x` is analysed as true. For `$x == true` assumed false, true == false
    // gives false.
    if (PhpLangUtil.isTrue(right)) {
      return performDFA(left, EQUALITY_TOKENS.contains(operationType) == result);
    }
    else if (PhpLangUtil.isFalse(right)) {
      return performDFA(left, EQUALITY_TOKENS.contains(operationType) != result);
    }
    // Returning null tells the caller that right is not a boolean literal, so the swapped order
    // can be tried.
    return null;
  }

  public abstract @NotNull E and(@NotNull E value1, @NotNull E value2, boolean result);

  public abstract @NotNull E or(@NotNull E value1, @NotNull E value2, boolean result);

  abstract protected E getEmpty();
}

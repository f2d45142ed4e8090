/*
 * Flags PHP expressions whose operands mix operators without parentheses, and offers a fix that
 * adds them. One private visitor class serves both jobs: the inspection runs a fresh copy in FIND
 * mode on each expression and reads its flag, while the quick fix runs a shared copy in
 * WRAP_IN_PARENTHESES mode on the flagged element. Binary operands are checked only when their
 * operator differs from the parent's, so `$a + $b * $c` is flagged and becomes `$a + ($b * $c)`,
 * but `$a + $b + $c` is not. Operands that are already parenthesized are never flagged.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpressionWithoutClarifyingParenthesesInspection extends PhpInspection {
  /**
   * The fix holds no state, so one instance is shared by every reported problem.
   */
  private static final LocalQuickFix FIX = new PhpAddClarifyingParenthesesQuickFix();

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpElement(PhpPsiElement element) {
        if (element instanceof PhpExpression) {
          // A new visitor is made for each element because its flag is set once and never reset.
          PhpExpressionWithoutClarifyingParenthesesVisitor visitor =
            new PhpExpressionWithoutClarifyingParenthesesVisitor(PhpExpressionWithoutClarifyingParenthesesVisitor.Mode.FIND);
          element.accept(visitor);
          // The flag is read directly from the nested class's private field once accept has
          // dispatched to the matching visit method.
          if (visitor.myUnclearExpressionWithoutClerifyingParentheses) {
            holder.registerProblem(element, PhpBundle.message("inspection.message.expression.without.parentheses"), FIX);
          }
        }
      }
    };
  }

  /**
   * Parses "(" plus the element's text plus ")" into a new node and swaps it in. Returns the node
   * that replace gives back, or null when the input is null.
   */
  public static PsiElement wrapInParens(@Nullable PsiElement element) {
    if (element != null) {
      ParenthesizedExpression parenthesizedExpression =
        PhpPsiElementFactory.createPhpPsiFromText(element.getProject(), ParenthesizedExpression.class, "(" + element.getText() + ")");
      return element.replace(parenthesizedExpression);
    }
    return null;
  }

  private static class PhpAddClarifyingParenthesesQuickFix extends PhpQuickFixBase {
    /**
     * In this mode the flag is never written, so one static instance can be reused by every fix
     * run.
     */
    private static final PhpExpressionWithoutClarifyingParenthesesVisitor
      ADD_CLARIFYING_PARENTHESES_VISITOR =
      new PhpExpressionWithoutClarifyingParenthesesVisitor(PhpExpressionWithoutClarifyingParenthesesVisitor.Mode.WRAP_IN_PARENTHESES);

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("add.clarifying.parentheses");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is the expression the inspection flagged, so the visitor wraps that
      // expression's own operands.
      descriptor.getStartElement().accept(ADD_CLARIFYING_PARENTHESES_VISITOR);
    }
  }

  private final static class PhpExpressionWithoutClarifyingParenthesesVisitor extends PhpElementVisitor {
    enum Mode {
      FIND, WRAP_IN_PARENTHESES
    }

    private final Mode myMode;

    private PhpExpressionWithoutClarifyingParenthesesVisitor(Mode mode) {
      myMode = mode;
    }

    /**
     * Stays false unless process meets a non-trivial operand in FIND mode.
     */
    private boolean myUnclearExpressionWithoutClerifyingParentheses = false;

    @Override
    public void visitPhpBinaryExpression(BinaryExpression expression) {
      PsiElement left = expression.getLeftOperand();
      PsiElement right = expression.getRightOperand();
      IElementType operationType = expression.getOperationType();

      // Operands are examined only when the analyzer does not report the operator as
      // non-associative.
      if (PhpParenthesesPrecedenceAnalyzer.getAssociativity(expression)
          != PhpParenthesesPrecedenceAnalyzer.Associativity.NON_ASSOCIATIVE) {
        if (binaryExpressionWithDifferentOperation(left, operationType)) {
          process(left);
        }
        if (binaryExpressionWithDifferentOperation(right, operationType)) {
          process(right);
        }
      }
    }

    /**
     * Equal operation types count as a plain chain, which is why `$a + $b + $c` is left alone.
     */
    private static boolean binaryExpressionWithDifferentOperation(PsiElement element, IElementType operationType) {
      return element instanceof BinaryExpression &&
        ((BinaryExpression)element).getOperationType() != operationType;
    }

    @Override
    public void visitPhpUnaryExpression(UnaryExpression expression) {
      if (PhpParenthesesPrecedenceAnalyzer.getAssociativity(expression)
          != PhpParenthesesPrecedenceAnalyzer.Associativity.NON_ASSOCIATIVE) {
        // A unary operand is handled through process, so it counts only if isNonTrivialExpression
        // accepts it.
        process(expression.getValue());
      }
    }

    @Override
    public void visitPhpTernaryExpression(TernaryExpression expression) {
      // Every part of a ternary is checked, so `$a ? $b + 1 : $c` is flagged for its true branch
      // and the fix gives `$a ? ($b + 1) : $c`.
      process(expression.getCondition());
      process(expression.getTrueVariant());
      process(expression.getFalseVariant());
    }

    // Either wraps the operand in parentheses or only records that one is needed, depending on the mode
    private void process(PsiElement element) {
      if (isNonTrivialExpression(element)) {
        if (myMode == Mode.WRAP_IN_PARENTHESES) {
          PhpExpressionWithoutClarifyingParenthesesInspection.wrapInParens(element);
        }
        else {
          myUnclearExpressionWithoutClerifyingParentheses = true;
        }
      }
    }

    /**
     * A ParenthesizedExpression matches none of these types, so an operand that is already wrapped
     * is trivial. A unary operand counts only when its inner value is itself non-trivial, so `-$x`
     * does not, and null matches none of the types.
     */
    private static boolean isNonTrivialExpression(@Nullable PsiElement operand) {
      return (operand instanceof BinaryExpression ||
        operand instanceof UnaryExpression && isNonTrivialExpression(((UnaryExpression)operand).getValue()) ||
        operand instanceof AssignmentExpression ||
        operand instanceof TernaryExpression);
    }
  }
}

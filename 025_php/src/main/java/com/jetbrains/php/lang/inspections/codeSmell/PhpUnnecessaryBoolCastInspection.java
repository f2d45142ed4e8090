/*
 * Reports an explicit (bool) cast or boolval call whose value PHP already reads as a boolean.
 * These positions are the condition of if, elseif, while, do-while and ternary, and each operand
 * of a logical operator. Each position is stripped of enclosing parentheses and passed to the base
 * class check, which tests for a cast and registers the problem. The two overrides at the end
 * supply the cast token and function name that check matches.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnnecessaryBoolCastInspection extends PhpUnnecessaryCastInspectionBase {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpIf(If ifStatement) {
        final PsiElement condition = ifStatement.getCondition();
        doCheck(condition);
      }

      @Override
      public void visitPhpElseIf(ElseIf elseIfStatement) {
        final PsiElement condition = elseIfStatement.getCondition();
        doCheck(condition);
      }

      @Override
      public void visitPhpTernaryExpression(TernaryExpression expression) {
        final PsiElement condition = expression.getCondition();
        doCheck(condition);
      }

      @Override
      public void visitPhpDoWhile(DoWhile doWhileStatement) {
        final PsiElement condition = doWhileStatement.getCondition();
        doCheck(condition);
      }

      @Override
      public void visitPhpWhile(While whileStatement) {
        final PsiElement condition = whileStatement.getCondition();
        doCheck(condition);
      }

      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        // Only operators in the logical set are checked, so an operand of, say, == or + is never
        // reported even if it is cast to bool.
        if (PhpTokenTypes.tsLOGICAL_OPS.contains(expression.getOperationType())) {
          doCheck(expression.getLeftOperand());
          doCheck(expression.getRightOperand());
        }
      }

      // Recursion peels parentheses one layer at a time, so ((bool)$x) reaches the shared check as
      // the unary cast. A null element, such as a missing condition, is dropped.
      private void doCheck(@Nullable PsiElement element) {
        if (element instanceof ParenthesizedExpression) {
          doCheck(((ParenthesizedExpression) element).getArgument());
        }
        else if (element != null) {
          // The qualified call reaches the outer class's two-argument doCheck, which this
          // one-argument method of the same name would otherwise shadow.
          PhpUnnecessaryBoolCastInspection.this.doCheck(holder, element);
        }
      }
    };
  }

  @Override
  protected IElementType getOperationType() {
    return PhpTokenTypes.opBOOLEAN_CAST;
  }

  @Override
  protected String getFunctionCallName() {
    return "boolval";
  }
}

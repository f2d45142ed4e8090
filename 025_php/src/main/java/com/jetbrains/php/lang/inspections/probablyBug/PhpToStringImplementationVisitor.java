package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the values PHP turns into strings: the operands of {@code .} and the value of {@code .=}, what {@code echo}
 * and {@code print} output, and the value of a {@code (string)} cast; each is handed to {@link #checkImplementation}.
 */
public abstract class PhpToStringImplementationVisitor extends PhpElementVisitor {
  /** Checks a value that is turned into a string; null where the code is incomplete. */
  protected abstract void checkImplementation(@Nullable PsiElement element);

  @Override
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    // Both operands are checked: in "$a . $b", $a and $b.
    if (expression.getOperationType() == PhpTokenTypes.opCONCAT) {
      checkImplementation(expression.getLeftOperand());
      checkImplementation(expression.getRightOperand());
    }
  }

  @Override
  public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
    if (expression.getOperationType() == PhpTokenTypes.opCONCAT_ASGN) {
      // In "$s .= $x" only $x is checked; the target is not passed.
      checkImplementation(expression.getValue());
    }
  }

  @Override
  public void visitPhpEchoStatement(PhpEchoStatement echo) {
    // Every argument of "echo $a, $b" is checked on its own.
    for (PhpPsiElement argument : echo.getArguments()) checkImplementation(argument);
  }

  @Override
  public void visitPhpPrint(PhpPrintExpression print) {
    checkImplementation(print.getArgument());
  }

  @Override
  public void visitPhpUnaryExpression(UnaryExpression expression) {
    // Only (string) casts are checked. Other unary operations are ignored.
    if (PhpPsiUtil.isOfType(expression.getOperation(), PhpTokenTypes.opSTRING_CAST)) {
      checkImplementation(expression.getValue());
    }
  }
}

package com.jetbrains.php.lang.intentions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import org.jetbrains.annotations.NotNull;

/** Inverts an if: negates its condition and swaps its branches. */
public final class PhpInvertIfIntention {
  private PhpInvertIfIntention() {
  }

  /**
   * Turns {@code if (c) A else B} into {@code if (!c) B else A}: a negated condition loses its {@code !}, another one
   * gets it. An if with elseif branches or without an else is left as it is.
   */
  public static void flipIfElse(@NotNull Project project, @NotNull If ifStatement) {
    Else elseBranch = ifStatement.getElseBranch();
    PhpPsiElement condition = ifStatement.getCondition();
    // Only a plain if/else is flipped: with elseif branches, swapping the two bodies would no
    // longer pair them with the conditions they ran under.
    if (elseBranch == null || condition == null || ifStatement.getElseIfBranches().length > 0) return;
    Statement thenStatement = ifStatement.getStatement();
    Statement elseStatement = elseBranch.getStatement();
    if (thenStatement == null || elseStatement == null) return;

    // A leading ! with an operand is removed rather than doubled, so "!$a" becomes "$a" and the
    // parentheses left around it go when they change nothing.
    if (condition instanceof UnaryExpression && PhpPsiUtil.isOfType(((UnaryExpression)condition).getOperation(), PhpTokenTypes.opNOT) &&
        ((UnaryExpression)condition).getValue() != null) {
      PhpNegateExpressionIntention.unwrapIfNecessary(condition.replace(((UnaryExpression)condition).getValue()));
    }
    else {
      // The whole condition is wrapped before negating so the ! covers all of it: "$a && $b"
      // becomes "!($a && $b)", and the parentheses are dropped again when they change nothing.
      PsiElement negated = condition.replace(PhpPsiElementFactory.createPhpPsiFromText(project, UnaryExpression.class, "!(" + condition.getText() + ")"));
      PhpNegateExpressionIntention.unwrapIfNecessary(((UnaryExpression)negated).getValue());
    }
    // The then body is copied before it is replaced, since the else branch is then filled from
    // that copy.
    PsiElement thenCopy = thenStatement.copy();
    thenStatement.replace(elseStatement.copy());
    elseStatement.replace(thenCopy);
  }
}

package com.jetbrains.php.lang.intentions;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.inspections.codeStyle.PhpUnnecessaryParenthesesInspection;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.Nullable;

/** Negates a condition; its helper drops the parentheses that a rewritten expression no longer needs. */
public final class PhpNegateExpressionIntention {
  private PhpNegateExpressionIntention() {
  }

  /** Puts the expression in place of the parentheses around it when they change nothing there; the element now in place. */
  public static @Nullable PsiElement unwrapIfNecessary(@Nullable PsiElement element) {
    // Only parentheses that the unnecessary-parentheses inspection finds needless are dropped, so
    // precedence around the element is kept; an empty pair stays.
    if (element instanceof ParenthesizedExpression && PhpUnnecessaryParenthesesInspection.isParensUnnecessary((ParenthesizedExpression)element)) {
      PhpPsiElement argument = ((ParenthesizedExpression)element).getArgument();
      if (argument != null) return element.replace(argument);
    }
    return element;
  }
}

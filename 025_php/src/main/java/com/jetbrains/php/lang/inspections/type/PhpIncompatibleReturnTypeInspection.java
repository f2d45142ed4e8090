package com.jetbrains.php.lang.inspections.type;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.List;

/** Returned values that do not fit the declared return type; its helpers give the values a return may give and tell void functions. */
public abstract class PhpIncompatibleReturnTypeInspection extends PhpInspection {
  /** Whether the function declares that it returns {@code void}. */
  public static boolean isVoidDeclaredType(Function function) {
    PhpReturnType returnType = function.getReturnType();
    // Only a type equal to VOID counts; a union holding void does not.
    return returnType != null && PhpType.VOID.equals(returnType.getType());
  }

  /** The values a returned expression may give: both branches of a ternary, the inside of parentheses, else the expression. */
  public static List<PsiElement> collectArgumentsContributingToReturnType(PsiElement argument) {
    List<PsiElement> result = new ArrayList<>();
    collect(argument, result);
    return result;
  }

  private static void collect(PsiElement argument, List<PsiElement> result) {
    // Nested parentheses are unwrapped one level per call.
    if (argument instanceof ParenthesizedExpression) {
      collect(((ParenthesizedExpression)argument).getArgument(), result);
    }
    else if (argument instanceof TernaryExpression) {
      TernaryExpression ternary = (TernaryExpression)argument;
      // A short ternary "$a ?: $b" returns the condition itself when it holds, so the condition is
      // collected instead of a true branch.
      collect(ternary.isShort() ? ternary.getCondition() : ternary.getTrueVariant(), result);
      // Nested ternaries are flattened: "$a ? 1 : ($b ? 2 : 3)" gives 1, 2 and 3.
      collect(ternary.getFalseVariant(), result);
    }
    else if (argument != null) {
      result.add(argument);
    }
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

/**
 * Which expressions PHP accepts where only constant expressions may stand (constant values, field defaults, static
 * variables): literals, constants, class constants of named classes, and arrays and operators built of them.
 */
public final class PhpCodeValidationUtil {
  private PhpCodeValidationUtil() {
  }

  public static boolean isAllowedAsConstantValue(PsiElement value) {
    return isConstantExpression(value);
  }

  public static boolean isAllowedAsFieldDefaultValue(PsiElement value) {
    return isConstantExpression(value);
  }

  public static boolean isAllowedAsStaticValue(PsiElement value) {
    return isConstantExpression(value);
  }

  private static boolean isConstantExpression(PsiElement value) {
    if (value == null) return true;
    if (value instanceof Variable) return false;
    if (value instanceof StringLiteralExpression) return childrenAreConstant(value) && !hasVariable(value);
    if (value instanceof ConstantReference) return true;
    if (value instanceof ClassConstantReference) {
      PsiElement classReference = ((ClassConstantReference)value).getClassReference();
      return classReference instanceof ClassReference;
    }
    if (value instanceof ArrayCreationExpression || value instanceof BinaryExpression || value instanceof UnaryExpression ||
        value instanceof TernaryExpression || value instanceof ParenthesizedExpression) {
      return childrenAreConstant(value);
    }
    if (value instanceof PhpPsiElement && ((PhpPsiElement)value).getFirstPsiChild() == null) {
      return !(value.getParent() instanceof Variable);
    }
    // array elements, keys and values: containers of other expressions
    return !(value instanceof com.jetbrains.php.lang.psi.elements.PhpExpression) && childrenAreConstant(value);
  }

  private static boolean childrenAreConstant(PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof PhpPsiElement && !isConstantExpression(child)) return false;
    }
    return true;
  }

  private static boolean hasVariable(PsiElement element) {
    for (PsiElement child : element.getChildren()) if (child instanceof Variable || hasVariable(child)) return true;
    return false;
  }
}

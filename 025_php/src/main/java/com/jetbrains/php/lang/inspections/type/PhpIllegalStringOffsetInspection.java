/*
 * Reports offsets used on strings whose index is not an integer and not possibly one. The base
 * must be a string literal or have exactly the string type once unknown parts are dropped. The
 * index must be non-empty and not a number literal, and its type must neither include int nor be
 * ambiguous. When the base is itself an array access, as in $s['a']['b'], the outer access is
 * skipped, while the inner one is still visited.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIllegalStringOffsetInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpArrayAccessExpression(@NotNull ArrayAccessExpression element) {
        PsiElement value = element.getValue();
        if (value instanceof ArrayAccessExpression) return;

        ArrayIndex index = element.getIndex();
        // An index with an empty text range, as in the append form $s[], is never reported.
        if (index != null && !index.getTextRange().isEmpty() && !isIntTypeOrAmbiguous(index.getValue()) && isStringType(value)) {
          holder.registerProblem(index, PhpBundle.message("inspection.illegal.string.offset.problem", index.getText()),
                                 new LocalQuickFix[0]);
        }
      }
    };
  }

  private static boolean isStringType(@Nullable PsiElement value) {
    if (PhpPsiUtil.isOfType(value, PhpElementTypes.STRING)) {
      return true;
    }
    if (value instanceof PhpTypedElement) {
      // filterUnknown drops unresolved parts, so a string|unknown base still counts as a string.
      PhpType valueType = ((PhpTypedElement)value).getGlobalType().filterUnknown();
      if (PhpType.STRING.equals(valueType)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isIntTypeOrAmbiguous(@Nullable PsiElement index) {
    // Any string literal index, even a numeric-looking one like '1', is treated as not an integer.
    if (PhpPsiUtil.isOfType(index, PhpElementTypes.STRING)) {
      return false;
    }
    if (PhpPsiUtil.isOfType(index, PhpElementTypes.NUMBER)) {
      return true;
    }
    if (index instanceof PhpTypedElement) {
      PhpType valueType = ((PhpTypedElement)index).getType();
      // The local type is intersected globally with int, so an index typed int|string passes.
      if (PhpType.intersectsGlobal(index.getProject(), valueType, PhpType.INT)) {
        return true;
      }
      // An ambiguous global type also passes, so the index is not reported.
      if (valueType.global(index.getProject()).isAmbiguous()) {
        return true;
      }
    }
    return false;
  }
}

/*
 * Reports a __toString method whose resolved global type does not admit string. The warning is
 * placed on the method's name. Abstract methods, trait methods, methods outside a class and
 * methods with ambiguous types are skipped.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpToStringReturnInspection extends PhpInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        if (PhpLangUtil.equalsMethodNames(method.getNameCS(), "__toString")) {
          PhpClass aClass = method.getContainingClass();
          final PhpType type = method.getGlobalType();
          // A type that string is a subtype of passes. So does an ambiguous type, because it
          // cannot be judged.
          if (aClass == null || method.isAbstract() || aClass.isTrait() || type.isAmbiguous() || PhpType.isSubType(PhpType.STRING, type)) return;
          final PsiElement namePsiElement = method.getNameIdentifier();
          // The problem needs the name identifier as its anchor. Without one, nothing is reported.
          if (namePsiElement == null) {
            return;
          }

          holder.registerProblem(namePsiElement, PhpBundle.message("inspection.message.tostring.method.must.return.string"));
        }
      }
    };
  }
}

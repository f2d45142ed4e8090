/*
 * Quick fix that writes stub methods into the class around the problem's element. Each abstract
 * method from the class's method list that is not found implemented is rendered as overriding text
 * without a doc comment, parsed into a method and inserted as a class member.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.actions.generation.PhpDocCreationOption;

/** Adds to the class the methods it must implement: the abstract methods of its super classes and interfaces. */
class PhpAddMethodStubsQuickFix implements LocalQuickFix {
  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.add.method.stubs");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The element may be the class itself (strict false); outside any class the fix does nothing.
    PhpClass aClass = PsiTreeUtil.getParentOfType(element, PhpClass.class, false);
    if (aClass == null) return;
    for (Method method : aClass.getMethods()) {
      // Concrete methods and methods the class already implements are skipped, so a method found
      // implemented never gets a second stub.
      if (!method.isAbstract() || PhpCodeUtil.isImplemented(aClass, method)) continue;
      String text = PhpCodeUtil.createOverridingMethodText(aClass, method, PhpDocCreationOption.NONE);
      PhpCodeEditUtil.insertClassMember(aClass, PhpPsiElementFactory.createMethod(project, text));
    }
  }
}

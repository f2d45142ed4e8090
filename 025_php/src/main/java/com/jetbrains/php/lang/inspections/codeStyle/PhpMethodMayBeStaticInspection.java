/*
 * Helpers for methods that never refer to $this: methodMayBeStatic decides whether a method
 * qualifies, and the shared fix rewrites that method's modifier list into a static one.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.Variable;

/** Methods that use nothing of their object; its helpers tell such methods and make them static. */
public abstract class PhpMethodMayBeStaticInspection extends PhpInspection {
  /**
   * A stateless fix shared by every report; it finds the method around the problem's element, the
   * element itself included.
   */
  public static final LocalQuickFix MAKE_METHOD_STATIC_FIX = new LocalQuickFix() {
    @Override
    public String getFamilyName() {
      return PhpBundle.message("quickfix.make.method.static");
    }

    @Override
    public void applyFix(Project project, ProblemDescriptor descriptor) {
      Method method = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), Method.class, false);
      PhpModifierList list = method == null ? null : PsiTreeUtil.getChildOfType(method, PhpModifierList.class);
      // The whole modifier list is replaced by a new one built from the method's modifier switched
      // to static, rather than a keyword being inserted; a method without a modifier list is left
      // unchanged.
      if (list != null) list.replace(PhpPsiElementFactory.createModifierList(project, method.getModifier().toStatic()));
    }
  };

  /** Whether the method has a body that does not use {@code $this}, and is not static already. */
  public static boolean methodMayBeStatic(Method method) {
    // Static and abstract methods, interface methods and anything outside a class are ruled out
    // first.
    if (method.isStatic() || method.isAbstract() || method.getContainingClass() == null || method.getContainingClass().isInterface()) return false;
    // Every descendant variable is searched, so a $this inside a closure in the body also keeps
    // the method non-static; a method with no variables at all qualifies.
    for (Variable variable : PsiTreeUtil.findChildrenOfType(method, Variable.class)) {
      if (PhpLangUtil.isThisReference(variable)) return false;
    }
    return true;
  }
}

/*
 * Quick fix that resolves the class a method call is made on and inserts, before that class, an
 * @method tag naming the called method. The tag is parsed from a one-line doc comment text.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocMethodTag;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;

/** Adds an {@code @method} tag for the called method to the doc comment of the class. */
public class PhpAddMethodTagQuickFix implements LocalQuickFix {
  /**
   * Shared instance; the fix keeps no state of its own.
   */
  public static final PhpAddMethodTagQuickFix INSTANCE = new PhpAddMethodTagQuickFix();

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.add.method.tag");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    MethodReference reference = PsiTreeUtil.getParentOfType(element, MethodReference.class, false);
    // With false, resolveClass takes the first class of the receiver's type that the index knows,
    // even when that class's file is read-only.
    PhpClass aClass = reference == null ? null : PhpQuickFixBase.resolveClass(reference, false);
    if (aClass == null) return;
    PsiElement tag = PhpPsiElementFactory.createFromText(project, PhpDocMethodTag.class, "/** @method " + reference.getName() + "() */");
    if (tag != null) PhpCodeEditUtil.insertDocMethodBeforeClass(aClass, tag);
  }
}

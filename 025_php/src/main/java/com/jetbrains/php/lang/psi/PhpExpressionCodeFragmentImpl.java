/*
 * Adds nothing to PhpCodeFragmentImpl but the expression-fragment interface; the constructor
 * passes every argument straight through.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class PhpExpressionCodeFragmentImpl extends PhpCodeFragmentImpl implements PhpExpressionCodeFragment {
  public PhpExpressionCodeFragmentImpl(Project project, String name, CharSequence text, PsiElement context, boolean isPhysical) {
    super(project, name, text, context, isPhysical);
  }
}

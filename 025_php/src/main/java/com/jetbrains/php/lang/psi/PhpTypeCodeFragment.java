package com.jetbrains.php.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** A PHP type typed by the user, read in the context of an element. */
public class PhpTypeCodeFragment extends PhpCodeFragmentImpl {
  /**
   * Adds nothing to the code fragment; only the class tells a type from an expression.
   */
  public PhpTypeCodeFragment(Project project, String name, CharSequence text, PsiElement context, boolean isPhysical) {
    super(project, name, text, context, isPhysical);
  }
}

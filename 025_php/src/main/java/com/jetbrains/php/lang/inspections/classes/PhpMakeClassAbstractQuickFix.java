/*
 * Quick fix that puts the abstract keyword in front of the class it was built for; the
 * descriptor's element plays no part.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpClass;

/** Makes the class abstract. */
class PhpMakeClassAbstractQuickFix implements LocalQuickFix {
  private final PhpClass myClass;

  public PhpMakeClassAbstractQuickFix(PhpClass aClass) {
    myClass = aClass;
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.make.class.abstract");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    // The keyword token is taken from a throwaway parsed class, "abstract class A {}", and added
    // before the class's first child so that it leads the declaration.
    myClass.addBefore(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.kwABSTRACT, "abstract class A {}"), myClass.getFirstChild());
  }
}

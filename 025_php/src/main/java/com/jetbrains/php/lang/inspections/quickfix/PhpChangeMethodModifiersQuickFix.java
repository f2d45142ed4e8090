/*
 * Quick fix that replaces the whole modifier list of the method around the problem element with a
 * list built from the modifier given at construction.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;

/** Gives the method the modifiers: its visibility, abstractness and staticness. */
public class PhpChangeMethodModifiersQuickFix implements LocalQuickFix {
  /**
   * Holds visibility, abstractness and staticness in one value, so a new list is built from it
   * instead of editing the old keywords one by one.
   */
  private final PhpModifier myModifier;

  public PhpChangeMethodModifiersQuickFix(PhpModifier modifier) {
    myModifier = modifier;
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.change.method.modifiers");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // Non-strict lookup: a problem element that is itself a method counts.
    Method method = PsiTreeUtil.getParentOfType(element, Method.class, false);
    PhpModifierList list = method == null ? null : PsiTreeUtil.getChildOfType(method, PhpModifierList.class);
    // Nothing changes when there is no method, the method has no modifier list, or no modifier was
    // given.
    if (list != null && myModifier != null) list.replace(PhpPsiElementFactory.createModifierList(project, myModifier));
  }
}

package com.jetbrains.php.refactoring.move.constant;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/** Moves constants of a file to another file; its helper removes a constant from where it was declared. */
public final class PhpMoveFileConstantProcessor {
  private PhpMoveFileConstantProcessor() {
  }

  /** Deletes the constant's declaration: the whole statement when it declares only this constant, else the constant and its comma. */
  public static void deleteOriginalConstantDeclaration(Constant constant) {
    PsiElement statement = constant.getParent();
    int constants = 0;
    // Counts the constants declared by the enclosing statement, to decide whether the whole
    // statement can go.
    for (PsiElement child : statement.getChildren()) if (child instanceof Constant) constants++;
    // A define() call is always deleted whole. Otherwise only the constant and its comma go, so
    // removing B from "const A = 1, B = 2;" leaves "const A = 1;".
    if (constant instanceof PhpDefine || constants <= 1 && statement instanceof PhpPsiElement) statement.delete();
    else PhpCodeEditUtil.removeStatementWithDelivery(constant, PhpTokenTypes.opCOMMA);
  }

  /** The usages of the constant everywhere. */
  public static java.util.Collection<com.intellij.usageView.UsageInfo> findUsages(Constant constant) {
    java.util.List<com.intellij.usageView.UsageInfo> usages = new java.util.ArrayList<>();
    // A null constant gives an empty list rather than a search.
    if (constant == null) return usages;
    for (com.intellij.psi.PsiReference reference : com.intellij.psi.search.searches.ReferencesSearch.search(constant).findAll()) {
      usages.add(new com.intellij.usageView.UsageInfo(reference.getElement()));
    }
    return usages;
  }

  /** Adds the constant, with its value, to the class as a class constant; gives the class constant. */
  public static com.jetbrains.php.lang.psi.elements.Field copyConstantToClass(com.intellij.openapi.project.Project project, Constant constant,
                                                                              com.jetbrains.php.lang.psi.elements.PhpClass targetClass) {
    PsiElement value = constant.getValue();
    PsiElement declaration = com.jetbrains.php.lang.psi.PhpPsiElementFactory.createClassConstant(project, null, constant.getName(),
                                                                                               value == null ? "null" : value.getText());
    PsiElement inserted = PhpCodeEditUtil.insertClassMember(targetClass, declaration);
    // The search is not strict, so the inserted element itself counts if it is the Field.
    return com.intellij.psi.util.PsiTreeUtil.findChildOfType(inserted, com.jetbrains.php.lang.psi.elements.Field.class, false);
  }

  /** Makes each usage of the constant a reference to the class constant of the same name: {@code \A\B::NAME}. */
  public static void replaceUsages(java.util.Collection<com.intellij.usageView.UsageInfo> usages, Constant constant,
                                   com.jetbrains.php.lang.psi.elements.PhpClass targetClass) {
    for (com.intellij.usageView.UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      // A usage whose element is gone is skipped.
      if (element == null) continue;
      PsiElement reference = com.jetbrains.php.lang.psi.PhpPsiElementFactory.createPhpPsiFromText(
        element.getProject(), com.jetbrains.php.lang.psi.elements.ClassConstantReference.class, targetClass.getFQN() + "::" + constant.getName());
      element.replace(reference);
    }
  }
}

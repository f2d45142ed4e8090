package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

/** Introduce Variable in the editor: the assignment is made with the suggested name, which the user then edits. */
public class PhpVariableInplaceIntroducer extends PhpBaseInplaceIntroducer<Variable, PhpIntroduceVariableSettings> {
  public PhpVariableInplaceIntroducer(PhpIntroduceBaseHandler<PhpIntroduceVariableSettings, ?> handler, PhpIntroduceContext context,
                                      PhpIntroduceVariableSettings settings) {
    super(handler, context, settings);
  }

  @Override
  protected String[] suggestNames(boolean replaceAll, Variable variable) {
    // Only the name already chosen in the settings is offered.
    return new String[]{mySettings.getName()};
  }

  /** Runs the refactoring; the variable of the assignment it made is the one the template renames. */
  @Override
  protected Variable createFieldToStartTemplateOn(boolean replaceAll, String[] names) {
    PsiElement declaration = runRefactoring().getIntroducedElement();
    // The introduced element may be the whole assignment; its first Variable is then the one
    // renamed.
    return declaration instanceof Variable ? (Variable)declaration : PsiTreeUtil.findChildOfType(declaration, Variable.class);
  }
}

/*
 * Runs Introduce Constant for a class constant inside the editor. The refactoring itself runs
 * first, then the template starts on the field it created. The visibility held by the settings is
 * stored on the project, so later runs can read it back through getLastSelectedAccess. The only
 * name offered is the one the settings already hold.
 */
package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

/** Introduce Constant in a class, in the editor: the constant is made with the suggested name and the last visibility chosen. */
public class PhpClassConstantInplaceIntroducer extends PhpBaseInplaceIntroducer<Field, PhpIntroduceConstantSettings> {
  /**
   * The key's value lives in the project's in-memory user data, so it lasts only as long as the
   * open Project object.
   */
  private static final Key<PhpModifier.Access> LAST_SELECTED_ACCESS = Key.create("php.introduce.constant.access");

  public PhpClassConstantInplaceIntroducer(PhpIntroduceBaseHandler<PhpIntroduceConstantSettings, ?> handler, PhpIntroduceContext context,
                                           PhpIntroduceConstantSettings settings) {
    super(handler, context, settings);
  }

  /** The visibility chosen last in the project; none before the first choice. */
  public static PhpModifier.Access getLastSelectedAccess(Project project) {
    // Null until saveSettings has stored a visibility.
    return project.getUserData(LAST_SELECTED_ACCESS);
  }

  @Override
  protected String[] suggestNames(boolean replaceAll, Field variable) {
    return new String[]{mySettings.getName()};
  }

  @Override
  protected Field createFieldToStartTemplateOn(boolean replaceAll, String[] names) {
    // runRefactoring performs the change itself. The introduced element may be the field or a
    // declaration around it, so in the second case the first Field below it is taken, or null when
    // there is none.
    PsiElement declaration = runRefactoring().getIntroducedElement();
    return declaration instanceof Field ? (Field)declaration : PsiTreeUtil.findChildOfType(declaration, Field.class);
  }

  @Override
  protected void saveSettings(Field variable) {
    // A null access leaves the earlier choice in place instead of clearing it.
    if (mySettings.getAccess() != null) myProject.putUserData(LAST_SELECTED_ACCESS, mySettings.getAccess());
  }
}

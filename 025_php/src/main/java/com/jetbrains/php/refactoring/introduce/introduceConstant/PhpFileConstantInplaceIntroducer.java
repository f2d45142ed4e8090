/*
 * Runs Introduce Constant for a file or namespace constant in the editor. The refactoring runs
 * before the template, which then starts on the Constant it created. The chosen syntax is stored
 * per project, so the next run starts from it. The only name offered is the one the settings hold.
 */
package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

/** Introduce Constant in a file or namespace, in the editor: {@code const} or {@code define()} as chosen last. */
public class PhpFileConstantInplaceIntroducer extends PhpBaseInplaceIntroducer<Constant, PhpIntroduceConstantSettings> {
  /**
   * Held in the project's in-memory user data, so the choice lasts only while the project is open.
   */
  private static final Key<Boolean> LAST_SELECTED_DEFINE = Key.create("php.introduce.constant.define");

  public PhpFileConstantInplaceIntroducer(PhpIntroduceBaseHandler<PhpIntroduceConstantSettings, ?> handler, PhpIntroduceContext context,
                                          PhpIntroduceConstantSettings settings) {
    super(handler, context, settings);
  }

  /** Whether define() was chosen last in the project. */
  public static boolean lastSelectedSyntaxIsDefine(Project project) {
    // Boolean.TRUE.equals turns an unset key (null) into false, so before any choice the const
    // syntax is assumed.
    return Boolean.TRUE.equals(project.getUserData(LAST_SELECTED_DEFINE));
  }

  @Override
  protected String[] suggestNames(boolean replaceAll, Constant variable) {
    return new String[]{mySettings.getName()};
  }

  @Override
  protected Constant createFieldToStartTemplateOn(boolean replaceAll, String[] names) {
    PsiElement declaration = runRefactoring().getIntroducedElement();
    // When the introduced element is not the Constant itself, the first Constant below it is
    // taken, or null when there is none.
    return declaration instanceof Constant ? (Constant)declaration : PsiTreeUtil.findChildOfType(declaration, Constant.class);
  }

  @Override
  protected void saveSettings(Constant variable) {
    // Stored on every run, false included, unlike the class introducer, which skips a null access.
    myProject.putUserData(LAST_SELECTED_DEFINE, mySettings.isDefineSyntax());
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

/** The fix that opens the linter's settings page. */
public class JSLinterEditSettingsAction implements IntentionAction {
  private final JSLinterConfigurable<?> myConfigurable;
  private final Icon myIcon;

  public JSLinterEditSettingsAction(JSLinterConfigurable<?> configurable, Icon icon) {
    myConfigurable = configurable;
    myIcon = icon;
  }

  @Override
  public String getText() {
    return "Edit " + myConfigurable.getDisplayName() + " settings";
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  public Icon getIcon() {
    return myIcon;
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return true;
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, myConfigurable.getDisplayName());
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }
}

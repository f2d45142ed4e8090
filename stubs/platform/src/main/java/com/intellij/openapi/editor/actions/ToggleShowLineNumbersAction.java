// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.editor.Editor;

/** The host's action {@code EditorToggleShowLineNumbers}: shows or hides the line numbers of the editor in context. */
public class ToggleShowLineNumbersAction extends ToggleAction {
  public ToggleShowLineNumbersAction() {
    super("Show Line Numbers");
  }

  @Override
  public boolean isSelected(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    return editor != null && editor.getSettings().isLineNumbersShown();
  }

  @Override
  public void setSelected(AnActionEvent e, boolean state) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor != null) editor.getSettings().setLineNumbersShown(state);
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;

/** The host's action {@code EditorScrollTop}: moves the caret of the editor in context to the start of its text. */
public class ScrollToTopAction extends AnAction {
  public ScrollToTopAction() {
    super("Scroll to Top");
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor != null) editor.getCaretModel().moveToOffset(0);
  }
}

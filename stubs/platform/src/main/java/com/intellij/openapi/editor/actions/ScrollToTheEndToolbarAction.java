// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.editor.Editor;

/** Keeps the editor scrolled to the end of its text while selected. */
public class ScrollToTheEndToolbarAction extends ToggleAction {
  private final Editor myEditor;
  private boolean mySelected;

  public ScrollToTheEndToolbarAction(Editor editor) {
    super("Scroll to End");
    myEditor = editor;
  }

  @Override
  public boolean isSelected(AnActionEvent e) {
    return mySelected;
  }

  @Override
  public void setSelected(AnActionEvent e, boolean state) {
    mySelected = state;
    if (state) myEditor.getCaretModel().moveToOffset(myEditor.getDocument().getTextLength());
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

/** Turns soft wraps of an editor on and off. */
public class ToggleUseSoftWrapsToolbarAction extends ToggleAction {
  private boolean mySelected;

  public ToggleUseSoftWrapsToolbarAction() {
    super("Soft-Wrap");
  }

  @Override
  public boolean isSelected(AnActionEvent e) {
    return mySelected;
  }

  @Override
  public void setSelected(AnActionEvent e, boolean state) {
    // Only the flag changes here; unlike the platform's action, no editor's soft wraps are turned
    // on or off.
    mySelected = state;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

public final class ActionUtil {
  private ActionUtil() {
  }

  /** Gives {@code action} the text, description and icon of the action registered under {@code actionId}. */
  public static void copyFrom(AnAction action, String actionId) {
    AnAction source = ActionManager.getInstance().getAction(actionId);
    // A missing id is ignored here; IntelliJ asserts that the action exists.
    if (source == null) return;
    Presentation from = source.getTemplatePresentation();
    Presentation to = action.getTemplatePresentation();
    to.setText(from.getText());
    to.setDescription(from.getDescription());
    to.setIcon(from.getIcon());
  }

  /** Updates the action and performs it if it stays enabled. */
  public static void performActionDumbAware(AnAction action, AnActionEvent e) {
    if (action == null) return;
    action.update(e);
    if (e.getPresentation().isEnabled()) action.actionPerformed(e);
  }
}

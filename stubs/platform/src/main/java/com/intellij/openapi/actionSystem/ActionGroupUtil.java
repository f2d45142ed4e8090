// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

public final class ActionGroupUtil {
  private ActionGroupUtil() {
  }

  /** True when no child of the group is enabled and visible after its update in the event's context. */
  public static boolean isGroupEmpty(ActionGroup group, AnActionEvent e) {
    for (AnAction child : group.getChildren(e)) {
      if (child instanceof Separator) continue;
      AnActionEvent childEvent = new AnActionEvent(e.getDataContext(), child.getTemplatePresentation().clone(), e.getPlace());
      child.update(childEvent);
      if (childEvent.getPresentation().isEnabled() && childEvent.getPresentation().isVisible()) return false;
    }
    return true;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

/** An action that holds child actions. */
public abstract class ActionGroup extends AnAction {
  protected ActionGroup() {
  }

  protected ActionGroup(String text) {
    super(text);
  }

  private boolean myPopup;

  protected ActionGroup(String text, boolean popup) {
    super(text);
    myPopup = popup;
  }

  public abstract AnAction[] getChildren(AnActionEvent e);

  /** Whether the group shows as a submenu of its own rather than inline. */
  public boolean isPopup() {
    return myPopup;
  }

  public void setPopup(boolean popup) {
    myPopup = popup;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}

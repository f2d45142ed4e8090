// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

/** An action with an on/off state; performing it flips the state. */
public abstract class ToggleAction extends AnAction implements Toggleable {
  protected ToggleAction() {
  }

  protected ToggleAction(String text) {
    super(text);
  }

  protected ToggleAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    boolean state = !isSelected(e);
    setSelected(e, state);
    Toggleable.setSelected(e.getPresentation(), state);
  }

  @Override
  public void update(AnActionEvent e) {
    Toggleable.setSelected(e.getPresentation(), isSelected(e));
  }
}

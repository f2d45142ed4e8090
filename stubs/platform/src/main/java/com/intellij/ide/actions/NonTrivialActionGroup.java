// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.ActionGroupUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

/** A group shown as one action that is enabled only while one of its children is. */
public class NonTrivialActionGroup extends DefaultActionGroup {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(!ActionGroupUtil.isGroupEmpty(this, e));
  }
}

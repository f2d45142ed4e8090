// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

/** A row of buttons for the actions of a group. */
public interface ActionToolbar {
  JComponent getComponent();

  /** Updates every action of the group and shows the result at once. */
  void updateActionsImmediately();
}

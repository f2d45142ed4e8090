// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Puts a list or table in a scroll pane with add, remove and move buttons, those that are not disabled. */
public final class ToolbarDecorator {
  private final JComponent myComponent;
  private boolean myAddAction = true;
  private boolean myRemoveAction = true;

  private ToolbarDecorator(JComponent component) {
    myComponent = component;
  }

  public static ToolbarDecorator createDecorator(JComponent component) {
    return new ToolbarDecorator(component);
  }

  public ToolbarDecorator disableAddAction() {
    myAddAction = false;
    return this;
  }

  public ToolbarDecorator disableRemoveAction() {
    myRemoveAction = false;
    return this;
  }

  public boolean isAddActionEnabled() {
    return myAddAction;
  }

  public boolean isRemoveActionEnabled() {
    return myRemoveAction;
  }

  public JPanel createPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    // Only the scroll pane; no buttons are added, unlike the platform.
    panel.add(new JScrollPane(myComponent), BorderLayout.CENTER);
    return panel;
  }
}

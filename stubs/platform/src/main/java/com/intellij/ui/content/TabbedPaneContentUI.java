// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.content;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/** Contents shown as the tabs of a tabbed pane. */
public class TabbedPaneContentUI implements ContentUI {
  private final JTabbedPane myTabbedPane;

  public TabbedPaneContentUI(int tabPlacement) {
    myTabbedPane = new JTabbedPane(tabPlacement);
  }

  @Override
  public JComponent getComponent() {
    return myTabbedPane;
  }
}

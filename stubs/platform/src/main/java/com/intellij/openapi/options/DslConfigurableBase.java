// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options;

import com.intellij.openapi.ui.DialogPanel;

import javax.swing.JComponent;

/** A settings component whose panel is built with the UI DSL: the panel's bindings apply and reset the settings. */
public abstract class DslConfigurableBase implements UnnamedConfigurable {
  private DialogPanel myPanel;

  public abstract DialogPanel createPanel();

  @Override
  public JComponent createComponent() {
    if (myPanel == null) myPanel = createPanel();
    return myPanel;
  }

  @Override
  public boolean isModified() {
    return myPanel != null && myPanel.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myPanel != null) myPanel.apply();
  }

  @Override
  public void reset() {
    if (myPanel != null) myPanel.reset();
  }

  @Override
  public void disposeUIResources() {
    myPanel = null;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** A settings component: made on demand, it applies its values to the settings and resets them from there. */
public interface UnnamedConfigurable {
  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  void reset();

  default void disposeUIResources() {
  }
}

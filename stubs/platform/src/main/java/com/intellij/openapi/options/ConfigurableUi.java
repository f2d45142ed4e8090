// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** The form of a settings page that edits an object of type S. */
public interface ConfigurableUi<S> {
  void reset(S settings);

  boolean isModified(S settings);

  void apply(S settings);

  JComponent getComponent();
}

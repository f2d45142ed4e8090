// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options;

/**
 * A page of the settings dialog: the dialog creates its component, resets it from the settings, asks whether it is
 * modified, applies it, and disposes it when the dialog closes.
 */
public interface Configurable {
  default String getDisplayName() {
    return null;
  }

  default javax.swing.JComponent createComponent() {
    return null;
  }

  default boolean isModified() {
    return false;
  }

  default void apply() throws ConfigurationException {
  }

  default void reset() {
  }

  default void disposeUIResources() {
  }
}

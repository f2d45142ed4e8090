// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options;

/** Told when the state of a settings editor changes. */
@FunctionalInterface
public interface SettingsEditorListener {
  void stateChanged(SettingsEditor<?> editor);
}

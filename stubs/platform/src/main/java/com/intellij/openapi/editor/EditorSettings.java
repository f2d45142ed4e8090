// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

public interface EditorSettings {
  boolean isLineNumbersShown();

  void setLineNumbersShown(boolean shown);

  /** Whether Rename and Introduce edit names in the editor; the IDE's setting unless an editor has its own. */
  default boolean isVariableInplaceRenameEnabled() {
    return com.intellij.openapi.editor.ex.EditorSettingsExternalizable.getInstance().isVariableInplaceRenameEnabled();
  }
}

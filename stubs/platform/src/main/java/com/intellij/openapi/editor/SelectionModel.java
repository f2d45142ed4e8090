// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

/** The selected text of an editor. */
public interface SelectionModel {
  void setSelection(int startOffset, int endOffset);

  int getSelectionStart();

  int getSelectionEnd();
}

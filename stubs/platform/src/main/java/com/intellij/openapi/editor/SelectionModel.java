// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

/** The selected text of an editor. */
public interface SelectionModel {
  void setSelection(int startOffset, int endOffset);

  int getSelectionStart();

  int getSelectionEnd();

  default boolean hasSelection() {
    return getSelectionStart() != getSelectionEnd();
  }

  /** Drops the selection, leaving nothing selected at its end. */
  default void removeSelection() {
    setSelection(getSelectionEnd(), getSelectionEnd());
  }

  /** The end of the selection where the caret is. */
  default int getLeadSelectionOffset() {
    return getSelectionEnd();
  }

  /** Selects the caret's line; selections that know their editor override this. */
  default void selectLineAtCaret() {
    throw new UnsupportedOperationException("Selection without an editor: " + this);
  }
}

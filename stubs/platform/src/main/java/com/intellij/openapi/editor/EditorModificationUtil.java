// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

/** Edits of an editor's text at its caret. */
public final class EditorModificationUtil {
  private EditorModificationUtil() {
  }

  /** Inserts the text at the caret and moves the caret after it. */
  public static void insertStringAtCaret(Editor editor, String text) {
    insertStringAtCaret(editor, text, false, true);
  }

  public static void insertStringAtCaret(Editor editor, String text, boolean toProcessOverwriteMode, boolean toMoveCaret) {
    // The selection and overwrite mode are ignored here; the platform replaces a selection.
    int offset = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(offset, text);
    if (toMoveCaret) editor.getCaretModel().moveToOffset(offset + text.length());
  }
}

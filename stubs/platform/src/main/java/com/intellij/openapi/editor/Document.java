// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

/** Editable text of a file; the stand-in's is a plain string. */
public interface Document {
  CharSequence getCharsSequence();

  /** The text as it is now; later changes do not show in it. */
  default CharSequence getImmutableCharSequence() {
    return getCharsSequence().toString();
  }

  default String getText() {
    return getCharsSequence().toString();
  }

  default int getTextLength() {
    return getCharsSequence().length();
  }

  default int getLineNumber(int offset) {
    int line = 0;
    CharSequence text = getCharsSequence();
    for (int i = 0; i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') line++;
    return line;
  }

  /** The offset where the line (from 0) starts. */
  default int getLineStartOffset(int line) {
    CharSequence text = getCharsSequence();
    int offset = 0;
    for (int l = 0; l < line; l++) {
      while (offset < text.length() && text.charAt(offset) != '\n') offset++;
      if (offset == text.length()) throw new IndexOutOfBoundsException("No line " + line);
      offset++;
    }
    return offset;
  }

  /** The offset where the line (from 0) ends, before its line break. */
  default int getLineEndOffset(int line) {
    CharSequence text = getCharsSequence();
    int offset = getLineStartOffset(line);
    while (offset < text.length() && text.charAt(offset) != '\n') offset++;
    return offset;
  }

  /** Documents that can be edited override this; others are read-only. */
  default void insertString(int offset, CharSequence s) {
    throw new UnsupportedOperationException("Read-only document");
  }

  default void deleteString(int startOffset, int endOffset) {
    throw new UnsupportedOperationException("Read-only document");
  }

  /** A range that follows the text it covers; the stand-in's keeps the offsets it was made with. */
  default RangeMarker createRangeMarker(com.intellij.openapi.util.TextRange range) {
    Document document = this;
    return new RangeMarker() {
      @Override
      public Document getDocument() {
        return document;
      }

      @Override
      public int getStartOffset() {
        return range.getStartOffset();
      }

      @Override
      public int getEndOffset() {
        return range.getEndOffset();
      }
    };
  }

  /** The number of lines: each line break starts one more. */
  default int getLineCount() {
    return getLineNumber(getTextLength()) + 1;
  }

  /** Replaces the text between the offsets. */
  default void replaceString(int startOffset, int endOffset, CharSequence s) {
    // Two edits here, where the platform makes one change; a failing insert leaves the range
    // deleted.
    deleteString(startOffset, endOffset);
    insertString(startOffset, s);
  }

  /** The length of the line break at the end of the line: 1 for "\n", 0 on the last line. */
  default int getLineSeparatorLength(int line) {
    return getLineEndOffset(line) < getTextLength() ? 1 : 0;
  }
}

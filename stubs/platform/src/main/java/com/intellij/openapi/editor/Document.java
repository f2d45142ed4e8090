// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

/** Editable text of a file; the stand-in's is a plain string. */
public interface Document {
  CharSequence getCharsSequence();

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
}

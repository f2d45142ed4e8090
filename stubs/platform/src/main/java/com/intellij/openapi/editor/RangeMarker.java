// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

/** A range of a document's text. */
public interface RangeMarker {
  Document getDocument();

  int getStartOffset();

  int getEndOffset();

  /**
   * Always true in this stub, even after dispose, unlike the platform, where a disposed marker is
   * no longer valid.
   */
  default boolean isValid() {
    return true;
  }

  default void dispose() {
  }
}

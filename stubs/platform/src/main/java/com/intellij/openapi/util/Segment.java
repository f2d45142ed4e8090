// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

/** A range of offsets in a text. */
public interface Segment {
  int getStartOffset();

  int getEndOffset();
}

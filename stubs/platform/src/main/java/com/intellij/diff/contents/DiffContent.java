// Stand-in of the host's API, written from this project's callers.
package com.intellij.diff.contents;

/** One side of a diff. */
public interface DiffContent {
  /** The text of the side; empty for a missing side. */
  String getText();
}

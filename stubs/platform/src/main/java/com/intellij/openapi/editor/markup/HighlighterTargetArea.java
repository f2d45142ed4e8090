// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.markup;

/** Whether a highlighter covers its exact range or whole lines. */
public enum HighlighterTargetArea {
  EXACT_RANGE, LINES_IN_RANGE
}

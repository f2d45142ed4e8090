// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.markup;

/** The layers highlighters are painted in, lower below higher. */
public interface HighlighterLayer {
  int SYNTAX = 1000;
  int ADDITIONAL_SYNTAX = 2000;
  int WARNING = 4000;
  int ERROR = 5000;
  int SELECTION = 6000;
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.tree.IElementType;

/** The editor's walk over highlighted tokens, positioned at one token. */
public interface HighlighterIterator {
  int getStart();

  int getEnd();

  IElementType getTokenType();

  Document getDocument();
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.io.IOException;

/** A scanner that returns one token type per advance() call and null at the end. */
public interface FlexLexer {
  void yybegin(int state);

  int yystate();

  int getTokenStart();

  int getTokenEnd();

  IElementType advance() throws IOException;

  void reset(CharSequence buf, int start, int end, int initialState);
}

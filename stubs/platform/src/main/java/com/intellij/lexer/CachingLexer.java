// Stand-in of the host's API, written from this project's callers.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

/** A lexer that works out its current token once, in {@link #locateToken()}, and answers from what it found. */
abstract class CachingLexer extends Lexer {
  protected IElementType myTokenType;
  protected int myTokenStart;
  protected int myTokenEnd;
  protected int myState;

  /** Reads the next token into the fields above. */
  protected abstract void locateToken();

  @Override
  public int getState() {
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public void advance() {
    locateToken();
  }
}

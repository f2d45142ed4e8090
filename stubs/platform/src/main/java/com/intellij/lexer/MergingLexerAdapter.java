// Stand-in of the host's API, written from this project's callers.
package com.intellij.lexer;

import com.intellij.psi.tree.TokenSet;

/** Joins runs of adjacent tokens of one same type, for the types in the given set, into one token. */
public class MergingLexerAdapter extends CachingLexer {
  private final Lexer myOriginal;
  private final TokenSet myTokensToMerge;

  public MergingLexerAdapter(Lexer original, TokenSet tokensToMerge) {
    myOriginal = original;
    myTokensToMerge = tokensToMerge;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myOriginal.start(buffer, startOffset, endOffset, initialState);
    locateToken();
  }

  @Override
  protected void locateToken() {
    myState = myOriginal.getState();
    myTokenType = myOriginal.getTokenType();
    myTokenStart = myOriginal.getTokenStart();
    myTokenEnd = myOriginal.getTokenEnd();
    if (myTokenType == null) return;
    myOriginal.advance();
    if (myTokensToMerge.contains(myTokenType)) {
      while (myOriginal.getTokenType() == myTokenType) {
        myTokenEnd = myOriginal.getTokenEnd();
        myOriginal.advance();
      }
    }
  }

  @Override
  public CharSequence getBufferSequence() {
    return myOriginal.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myOriginal.getBufferEnd();
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.lexer;


import java.io.IOException;

/** Makes a {@link Lexer} of a {@link FlexLexer}. */
public class FlexAdapter extends CachingLexer {
  private final FlexLexer myFlex;
  private CharSequence myText;
  private int myEnd;

  public FlexAdapter(FlexLexer flex) {
    myFlex = flex;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myText = buffer;
    myEnd = endOffset;
    myFlex.reset(buffer, startOffset, endOffset, initialState);
    locateToken();
  }

  @Override
  protected void locateToken() {
    // Tokens are read eagerly here on start and advance; the host's adapter reads them lazily.
    myState = myFlex.yystate();
    try {
      myTokenType = myFlex.advance();
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    myTokenStart = myFlex.getTokenStart();
    myTokenEnd = myFlex.getTokenEnd();
  }

  @Override
  public CharSequence getBufferSequence() {
    return myText;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }
}

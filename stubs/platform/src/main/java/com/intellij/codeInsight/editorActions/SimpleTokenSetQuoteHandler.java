// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/** Quotes of the given literal tokens: typing at a literal's start opens one, at its last character closes it. */
public class SimpleTokenSetQuoteHandler implements QuoteHandler {
  protected final TokenSet myLiteralTokenSet;

  public SimpleTokenSetQuoteHandler(IElementType... literalTokens) {
    myLiteralTokenSet = TokenSet.create(literalTokens);
  }

  @Override
  public boolean isClosingQuote(HighlighterIterator iterator, int offset) {
    return myLiteralTokenSet.contains(iterator.getTokenType()) && iterator.getEnd() - iterator.getStart() >= 1 &&
           offset == iterator.getEnd() - 1;
  }

  @Override
  public boolean isOpeningQuote(HighlighterIterator iterator, int offset) {
    return myLiteralTokenSet.contains(iterator.getTokenType()) && offset == iterator.getStart();
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.util.ArrayDeque;

/**
 * Reads ahead in a base lexer and queues the tokens that {@link #lookAhead} decides on; subclasses may give a token
 * another type ({@link #advanceAs}). The queue is refilled whenever it runs empty.
 */
public class LookAheadLexer extends Lexer {
  private final Lexer myBaseLexer;
  private final ArrayDeque<IElementType> myTypeCache = new ArrayDeque<>();
  private final ArrayDeque<Integer> myEndOffsetCache = new ArrayDeque<>();
  private int myTokenStart;
  private int myState;

  public LookAheadLexer(Lexer baseLexer) {
    myBaseLexer = baseLexer;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBaseLexer.start(buffer, startOffset, endOffset, initialState);
    myTypeCache.clear();
    myEndOffsetCache.clear();
    myTokenStart = startOffset;
    doLookAhead();
  }

  private void doLookAhead() {
    myState = myBaseLexer.getState();
    if (myBaseLexer.getTokenType() != null) lookAhead(myBaseLexer);
  }

  /** Queues the base lexer's current token as it is and moves the base lexer on. */
  protected void lookAhead(Lexer baseLexer) {
    advanceLexer(baseLexer);
  }

  protected void advanceLexer(Lexer lexer) {
    advanceAs(lexer, lexer.getTokenType());
  }

  /** Queues the base lexer's current token with the given type and moves the base lexer on. */
  protected void advanceAs(Lexer lexer, IElementType type) {
    if (lexer.getTokenType() == null) return;
    addToken(lexer.getTokenEnd(), type);
    lexer.advance();
  }

  protected void addToken(int endOffset, IElementType type) {
    myTypeCache.addLast(type);
    myEndOffsetCache.addLast(endOffset);
  }

  @Override
  public int getState() {
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    return myTypeCache.peekFirst();
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    Integer end = myEndOffsetCache.peekFirst();
    return end == null ? myTokenStart : end;
  }

  @Override
  public void advance() {
    if (myTypeCache.isEmpty()) return;
    myTokenStart = myEndOffsetCache.removeFirst();
    myTypeCache.removeFirst();
    if (myTypeCache.isEmpty()) doLookAhead();
  }

  @Override
  public CharSequence getBufferSequence() {
    return myBaseLexer.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myBaseLexer.getBufferEnd();
  }
}

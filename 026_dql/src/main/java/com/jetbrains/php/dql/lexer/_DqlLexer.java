/*
 * A hand-written scanner behind the FlexLexer interface: reset sets the buffer, range and state,
 * and each advance scans one token starting where the previous one ended. advance records the
 * token's bounds for getTokenStart and getTokenEnd and returns null once the range is used up.
 */
package com.jetbrains.php.dql.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.dql.DqlTypes;

/**
 * The base DQL scanner: whitespace runs, identifiers (keywords included, {@link DqlLexer} tells them apart),
 * single-quoted strings with '' as an escaped quote, integer and decimal numbers, the booleans TRUE and FALSE, and any
 * other character as a single-character token.
 */
class _DqlLexer implements FlexLexer {
  /**
   * With the empty buffer and myEnd at 0, an advance before reset returns null.
   */
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;

  @Override
  public void yybegin(int state) {
    myState = state;
  }

  @Override
  public int yystate() {
    return myState;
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
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    // Setting the token end to start makes the first advance begin at start.
    myTokenEnd = start;
    myEnd = end;
    myState = initialState;
  }

  @Override
  public IElementType advance() {
    // Tokens therefore tile the range with no gaps: every character, whitespace included, belongs
    // to some token.
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myEnd) {
      return null;
    }
    int pos = myTokenStart;
    char c = myBuffer.charAt(pos);
    IElementType type;
    if (Character.isWhitespace(c)) {
      while (pos < myEnd && Character.isWhitespace(myBuffer.charAt(pos))) pos++;
      type = TokenType.WHITE_SPACE;
    }
    else if (Character.isLetter(c) || c == '_') {
      while (pos < myEnd && (Character.isLetterOrDigit(myBuffer.charAt(pos)) || myBuffer.charAt(pos) == '_')) pos++;
      String word = myBuffer.subSequence(myTokenStart, pos).toString();
      // Every other word, keywords included, is DQL_ID here; "selected" stays one identifier
      // because the whole letter, digit and underscore run is taken.
      type = word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false") ? DqlTypes.DQL_BOOLEAN : DqlLexer.DQL_ID;
    }
    else if (Character.isDigit(c)) {
      while (pos < myEnd && Character.isDigit(myBuffer.charAt(pos))) pos++;
      type = DqlTypes.DQL_NUMBER;
      // A dot counts only when a digit follows it: "1.5" is one float, while "1." gives the number
      // "1" and then the char ".".
      if (pos + 1 < myEnd && myBuffer.charAt(pos) == '.' && Character.isDigit(myBuffer.charAt(pos + 1))) {
        pos++;
        while (pos < myEnd && Character.isDigit(myBuffer.charAt(pos))) pos++;
        type = DqlTypes.DQL_FLOAT;
      }
    }
    else if (c == '\'') {
      // The type stays unclosed if the range ends before a closing quote.
      type = DqlLexer.DQL_STRING_UNCLOSED;
      pos++;
      while (pos < myEnd) {
        if (myBuffer.charAt(pos++) != '\'') continue;
        // A doubled quote is an escaped quote, so 'it''s' is one string token of 7 characters.
        if (pos < myEnd && myBuffer.charAt(pos) == '\'') {
          pos++;
          continue;
        }
        // A single quote not followed by another closes the string; "'order'" ends after its 7th
        // character.
        type = DqlTypes.DQL_STRING;
        break;
      }
    }
    else {
      // Any other character, including either half of a surrogate pair, becomes a one-character
      // token.
      pos++;
      type = DqlTypes.DQL_CHAR;
    }
    myTokenEnd = pos;
    return type;
  }
}

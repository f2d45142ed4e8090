// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

/**
 * The lexer of JavaScript, for the tokens that its callers read: numbers (decimal, hex, octal, binary, with exponent,
 * separators and the bigint suffix), identifiers, strings, signs, punctuation and white space. A token type of null
 * marks the end of the text.
 */
public class JSFlexAdapter {
  private final DialectOptionHolder myDialect;
  private CharSequence myText = "";
  private int myStart;
  private int myEnd;
  private IElementType myType;

  public JSFlexAdapter(DialectOptionHolder dialect) {
    // The dialect is stored but never read, so every dialect is lexed alike in this stub, unlike
    // the plug-in's lexer, whose tokens follow the dialect.
    myDialect = dialect;
  }

  public void start(CharSequence text) {
    myText = text;
    myEnd = 0;
    advance();
  }

  public IElementType getTokenType() {
    return myType;
  }

  public int getTokenStart() {
    return myStart;
  }

  public int getTokenEnd() {
    return myEnd;
  }

  public void advance() {
    myStart = myEnd;
    if (myStart >= myText.length()) {
      myType = null;
      return;
    }
    char c = myText.charAt(myStart);
    int pos = myStart + 1;
    if (Character.isWhitespace(c)) {
      while (pos < myText.length() && Character.isWhitespace(myText.charAt(pos))) pos++;
      myType = JSTokenTypes.WHITE_SPACE;
    }
    else if (Character.isDigit(c) || c == '.' && pos < myText.length() && Character.isDigit(myText.charAt(pos))) {
      pos = scanNumber(myStart);
      myType = pos < 0 ? JSTokenTypes.BAD_CHARACTER : JSTokenTypes.NUMERIC_LITERAL;
      if (pos < 0) pos = myText.length();
    }
    else if (Character.isJavaIdentifierStart(c)) {
      while (pos < myText.length() && Character.isJavaIdentifierPart(myText.charAt(pos))) pos++;
      // Keywords such as import or class come out as IDENTIFIER in this stub; the plug-in's lexer
      // gives them keyword types.
      myType = JSTokenTypes.IDENTIFIER;
    }
    else if (c == '"' || c == '\'') {
      while (pos < myText.length() && myText.charAt(pos) != c) pos += myText.charAt(pos) == '\\' ? 2 : 1;
      pos = Math.min(pos + 1, myText.length());
      myType = JSTokenTypes.STRING_LITERAL;
    }
    else {
      // Braces, parentheses, slashes and most other signs come out as BAD_CHARACTER here, unlike
      // the plug-in's lexer, which gives them their own types.
      myType = c == '-' ? JSTokenTypes.MINUS : c == '+' ? JSTokenTypes.PLUS : c == ',' ? JSTokenTypes.COMMA : c == '.' ? JSTokenTypes.DOT
             : c == ';' ? JSTokenTypes.SEMICOLON : JSTokenTypes.BAD_CHARACTER;
    }
    myEnd = pos;
  }

  /** The end of the number at the offset, or -1 when what follows is no number. */
  private int scanNumber(int start) {
    int pos = start;
    if (myText.charAt(pos) == '0' && pos + 1 < myText.length() && "xXoObB".indexOf(myText.charAt(pos + 1)) >= 0) {
      char radix = Character.toLowerCase(myText.charAt(pos + 1));
      String digits = radix == 'x' ? "0123456789abcdefABCDEF" : radix == 'o' ? "01234567" : "01";
      pos += 2;
      int digitsStart = pos;
      while (pos < myText.length() && (digits.indexOf(myText.charAt(pos)) >= 0 || myText.charAt(pos) == '_')) pos++;
      if (pos == digitsStart) return -1;
    }
    else {
      while (pos < myText.length() && (Character.isDigit(myText.charAt(pos)) || myText.charAt(pos) == '_')) pos++;
      if (pos < myText.length() && myText.charAt(pos) == '.') {
        pos++;
        while (pos < myText.length() && (Character.isDigit(myText.charAt(pos)) || myText.charAt(pos) == '_')) pos++;
      }
      if (pos < myText.length() && (myText.charAt(pos) == 'e' || myText.charAt(pos) == 'E')) {
        pos++;
        if (pos < myText.length() && (myText.charAt(pos) == '+' || myText.charAt(pos) == '-')) pos++;
        int exponentStart = pos;
        while (pos < myText.length() && Character.isDigit(myText.charAt(pos))) pos++;
        if (pos == exponentStart) return -1;
      }
    }
    if (pos < myText.length() && myText.charAt(pos) == 'n') pos++;
    if (pos < myText.length() && Character.isJavaIdentifierPart(myText.charAt(pos))) return -1;
    return pos;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

/** The tokens of JavaScript. */
public interface JSTokenTypes {
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", JavascriptLanguage.INSTANCE);
  IElementType NUMERIC_LITERAL = new IElementType("NUMERIC_LITERAL", JavascriptLanguage.INSTANCE);
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", JavascriptLanguage.INSTANCE);
  IElementType WHITE_SPACE = new IElementType("WHITE_SPACE", JavascriptLanguage.INSTANCE);
  IElementType COMMA = new IElementType("COMMA", JavascriptLanguage.INSTANCE);
  IElementType DOT = new IElementType("DOT", JavascriptLanguage.INSTANCE);
  IElementType MINUS = new IElementType("MINUS", JavascriptLanguage.INSTANCE);
  IElementType PLUS = new IElementType("PLUS", JavascriptLanguage.INSTANCE);
  IElementType SEMICOLON = new IElementType("SEMICOLON", JavascriptLanguage.INSTANCE);
  /**
   * This stub's lexer never produces LBRACE through DEFAULT_KEYWORD, though the plug-in's lexer
   * does.
   */
  IElementType LBRACE = new IElementType("LBRACE", JavascriptLanguage.INSTANCE);
  IElementType RBRACE = new IElementType("RBRACE", JavascriptLanguage.INSTANCE);
  IElementType LPAR = new IElementType("LPAR", JavascriptLanguage.INSTANCE);
  IElementType RPAR = new IElementType("RPAR", JavascriptLanguage.INSTANCE);
  IElementType IMPORT_KEYWORD = new IElementType("IMPORT_KEYWORD", JavascriptLanguage.INSTANCE);
  IElementType FROM_KEYWORD = new IElementType("FROM_KEYWORD", JavascriptLanguage.INSTANCE);
  IElementType AS_KEYWORD = new IElementType("AS_KEYWORD", JavascriptLanguage.INSTANCE);
  IElementType CLASS_KEYWORD = new IElementType("CLASS_KEYWORD", JavascriptLanguage.INSTANCE);
  IElementType INTERFACE_KEYWORD = new IElementType("INTERFACE_KEYWORD", JavascriptLanguage.INSTANCE);
  IElementType EXTENDS_KEYWORD = new IElementType("EXTENDS_KEYWORD", JavascriptLanguage.INSTANCE);
  IElementType IMPLEMENTS_KEYWORD = new IElementType("IMPLEMENTS_KEYWORD", JavascriptLanguage.INSTANCE);
  IElementType EXPORT_KEYWORD = new IElementType("EXPORT_KEYWORD", JavascriptLanguage.INSTANCE);
  IElementType DEFAULT_KEYWORD = new IElementType("DEFAULT_KEYWORD", JavascriptLanguage.INSTANCE);
  IElementType BAD_CHARACTER = new IElementType("BAD_CHARACTER", JavascriptLanguage.INSTANCE);
}

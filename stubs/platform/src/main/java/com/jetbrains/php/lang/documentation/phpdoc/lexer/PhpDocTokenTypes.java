// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.lexer;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

public interface PhpDocTokenTypes {
  IElementType DOC_COMMENT_START = new IElementType("DOC_COMMENT_START", PhpLanguage.INSTANCE);
  IElementType DOC_COMMENT_END = new IElementType("DOC_COMMENT_END", PhpLanguage.INSTANCE);
  IElementType DOC_COMMENT_LEADING_ASTERISK = new IElementType("DOC_COMMENT_LEADING_ASTERISK", PhpLanguage.INSTANCE);
  IElementType DOC_TAG_NAME = new IElementType("DOC_TAG_NAME", PhpLanguage.INSTANCE);
  IElementType DOC_TEXT = new IElementType("DOC_TEXT", PhpLanguage.INSTANCE);
  IElementType DOC_LEADING_ASTERISK = DOC_COMMENT_LEADING_ASTERISK;
  IElementType DOC_IDENTIFIER = new IElementType("DOC_IDENTIFIER", PhpLanguage.INSTANCE);
  IElementType DOC_VARIABLE = new IElementType("DOC_VARIABLE", PhpLanguage.INSTANCE);
  IElementType DOC_LBRACE = new IElementType("DOC_LBRACE", PhpLanguage.INSTANCE);
  IElementType DOC_RBRACE = new IElementType("DOC_RBRACE", PhpLanguage.INSTANCE);
  IElementType DOC_PIPE = new IElementType("DOC_PIPE", PhpLanguage.INSTANCE);
}

package com.jetbrains.php.completion.insert;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

/** Writes what a completed keyword is followed by: a space, or a space and parentheses for the keywords that take a condition. */
public class PhpKeywordInsertHandler extends PhpSymbolInsertHandler {
  public PhpKeywordInsertHandler(IElementType keyword) {
    // " ()" is three characters, so the check in handleInsert for a symbol already there never
    // skips it.
    super(takesParentheses(keyword) ? " ()" : " ");
  }

  private static boolean takesParentheses(IElementType keyword) {
    return keyword == PhpTokenTypes.kwIF || keyword == PhpTokenTypes.kwELSEIF || keyword == PhpTokenTypes.kwWHILE ||
           keyword == PhpTokenTypes.kwFOR || keyword == PhpTokenTypes.kwFOREACH || keyword == PhpTokenTypes.kwSWITCH ||
           keyword == PhpTokenTypes.kwCATCH || keyword == PhpTokenTypes.kwDECLARE;
  }
}

/*
 * Holds WS, the token set containing only the platform's whitespace token, which is the type
 * _DqlLexer gives whitespace runs.
 */
package com.jetbrains.php.dql.parser;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.TokenSet;

public class DqlParserDefinition {
  public static final TokenSet WS = TokenSet.create(TokenType.WHITE_SPACE);
}

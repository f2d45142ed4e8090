// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects.base;

import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.util.SqlTokenRegistry;
import org.jetbrains.annotations.NotNull;

/** The SQL lexer's start-up: the tokens a dialect's lexer knows. The stand-in host lexes no SQL text. */
public final class SqlLexer {
  private SqlLexer() {
  }

  /**
   * Registers the dialect's token interfaces, in order, with the token registry, so that its keyword tables can be
   * read from there. The host's lexer also learns the built-in function names here; the stand-in has no lexer to
   * teach them to.
   */
  public static void initTokens(@NotNull SqlLanguageDialectEx.BuiltinFunctions functions, @NotNull TokenClasses classes) {
    for (Class<?> tokenClass : classes.all) SqlTokenRegistry.registerClass(tokenClass);
  }
}

/*
 * Db2 subclass of the shared extract-variable helper. Unlike the singleton helpers, it is built
 * for each dialect and keeps that dialect so getDialect can return it.
 */
package com.intellij.sql.dialects.db2.refactoring;

import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.refactoring.SqlExtractVariableHelper;
import org.jetbrains.annotations.NotNull;

/** Extract Variable in Db2 SQL PL code of the dialect. */
public final class Db2ExtractVariableHelper extends SqlExtractVariableHelper {
  /**
   * Set once in the constructor and never reassigned.
   */
  private final SqlLanguageDialectEx myDialect;

  public Db2ExtractVariableHelper(@NotNull SqlLanguageDialectEx dialect) {
    myDialect = dialect;
  }

  public @NotNull SqlLanguageDialectEx getDialect() {
    return myDialect;
  }
}

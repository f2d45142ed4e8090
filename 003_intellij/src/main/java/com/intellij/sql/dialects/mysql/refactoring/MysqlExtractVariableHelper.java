/*
 * MySQL subclass of the shared extract-variable helper. It is not a singleton: each instance keeps
 * the dialect it was built for, and getDialect returns it.
 */
package com.intellij.sql.dialects.mysql.refactoring;

import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.refactoring.SqlExtractVariableHelper;
import org.jetbrains.annotations.NotNull;

/** Extract Variable in MySQL routines of the dialect. */
public final class MysqlExtractVariableHelper extends SqlExtractVariableHelper {
  /**
   * Set once by the constructor and never reassigned, so getDialect always returns the same
   * dialect.
   */
  private final SqlLanguageDialectEx myDialect;

  public MysqlExtractVariableHelper(@NotNull SqlLanguageDialectEx dialect) {
    myDialect = dialect;
  }

  public @NotNull SqlLanguageDialectEx getDialect() {
    return myDialect;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.sql.dialects.SqlLanguageDialect;
import org.jetbrains.annotations.NotNull;

public final class DbSqlUtilCore {
  private DbSqlUtilCore() {
  }

  /** The SQL language dialect of the engine. */
  public static @NotNull SqlLanguageDialect getSqlDialect(@NotNull Dbms dbms) {
    return SqlLanguageDialect.EP.forDbms(dbms);
  }
}

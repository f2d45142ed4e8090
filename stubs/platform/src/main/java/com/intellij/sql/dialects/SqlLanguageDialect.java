// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/** The SQL language as an engine speaks it. */
public abstract class SqlLanguageDialect extends Language {
  /** The SQL dialect of each engine ({@code <sql.dialect dbms="…" implementationClass="…"/>}); an engine without its own speaks generic SQL. */
  public static final DbmsExtension<SqlLanguageDialect> EP = new DbmsExtension<>("com.intellij.sql.dialect") {
    @Override
    public @NotNull SqlLanguageDialect forDbms(@NotNull Dbms dbms) {
      SqlLanguageDialect dialect = super.forDbms(dbms);
      return dialect != null ? dialect : GenericSqlDialect.INSTANCE;
    }
  };

  protected SqlLanguageDialect(@NotNull String id) {
    super(id);
  }

  public abstract @NotNull Dbms getDbms();

  /** The words a name may not be written as without quotes. */
  public abstract @NotNull Set<String> getReservedKeywords();
}

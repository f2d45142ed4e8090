// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import com.intellij.database.DbmsExtension;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialectEx;
import org.jetbrains.annotations.NotNull;

public class DbImplUtilCore {
  /** How the rows of a definition query make one text. */
  public enum ConcatenationProps {
    /** The first row holds the whole text. */
    NO_CONCAT,
    /** The rows are pieces of the text, joined as they are. */
    TIGHT,
    /** The rows are lines of the text. */
    LINES
  }

  /** The dialects of the engines, one a {@link Dbms}, as the database plug-ins register them. */
  public static final DbmsExtension<DatabaseDialectEx> DIALECTS = new DbmsExtension<>("com.intellij.database.dialect");

  /** The dialect registered for the engine; an engine without one of its own gets the generic dialect ({@link Dbms#UNKNOWN}). */
  public static @NotNull DatabaseDialectEx getDatabaseDialect(@NotNull Dbms dbms) {
    DatabaseDialectEx dialect = DIALECTS.forDbms(dbms);
    if (dialect == null) dialect = DIALECTS.forDbms(Dbms.UNKNOWN);
    if (dialect == null) throw new IllegalStateException("No dialect is registered for " + dbms);
    return dialect;
  }
}

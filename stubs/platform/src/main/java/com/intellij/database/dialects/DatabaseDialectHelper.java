// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dialects;

import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.SearchPath;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/** What the database tooling loads from an engine over a connection; an engine's helper overrides what it can load. */
public abstract class DatabaseDialectHelper {
  public static final DbmsExtension<DatabaseDialectHelper> EP = new DbmsExtension<>("com.intellij.database.dialectHelper");

  /** The helper registered for the dialect's engine. */
  public static @NotNull DatabaseDialectHelper geInstance(@NotNull DatabaseDialect dialect) {
    DatabaseDialectHelper helper = EP.forDbms(dialect.getDbms());
    if (helper == null) throw new IllegalStateException("No dialect helper is registered for " + dialect.getDbms());
    return helper;
  }

  /** The session's search path, or null when it cannot be told. */
  public @Nullable SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    return null;
  }

  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection) throws Exception {
    throw new UnsupportedOperationException();
  }

  public @NotNull String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) throws Exception {
    throw new UnsupportedOperationException();
  }

  public @NotNull String tryToLoadProcedureDefinition(@NotNull DasRoutine proc, @NotNull DatabaseConnection connection) throws Exception {
    throw new UnsupportedOperationException();
  }

  public @NotNull List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection) throws SQLException {
    throw new UnsupportedOperationException();
  }
}

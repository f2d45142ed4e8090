package com.intellij.database.dialects.mssql;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.AbstractDefinitionProvider;
import com.intellij.database.model.DasObject;
import com.intellij.database.util.DasUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * T-SQL engines read an object's source in its own database: the objects are loaded database by database, each after
 * {@code use [db]}, and the session goes back to its current database at the end.
 */
public abstract class TsqlDefinitionProviderBase extends AbstractDefinitionProvider {
  /** The session's current database, or null when it cannot be told. */
  protected abstract @Nullable String getCurrentDb(@NotNull DatabaseConnection connection) throws SQLException;

  @Override
  public @NotNull Map<DasObject, Object> loadSources(@NotNull Iterable<? extends DasObject> objects, @NotNull DatabaseConnection connection) {
    // Objects are grouped by catalog in first-seen order, so each database needs one `use`.
    // Unsupported objects get no entry in the result.
    Map<String, List<DasObject>> byDatabase = new LinkedHashMap<>();
    for (DasObject object : objects) {
      if (isSupported(object)) byDatabase.computeIfAbsent(DasUtil.getCatalog(object), db -> new ArrayList<>()).add(object);
    }
    Map<DasObject, Object> sources = new LinkedHashMap<>();
    try {
      // This is read before any `use`, so the finally block can switch back. A null or empty name
      // makes that switch-back a no-op.
      String current = getCurrentDb(connection);
      try {
        for (Map.Entry<String, List<DasObject>> entry : byDatabase.entrySet()) {
          use(connection, entry.getKey());
          fetchSources(entry.getValue(), connection, sources::put);
        }
      }
      finally {
        // This runs even when a fetch fails, so the session is returned to its database.
        use(connection, current);
      }
    }
    catch (SQLException e) {
      // On failure, each object still without a source gets the exception. Sources already fetched
      // are kept.
      for (List<DasObject> list : byDatabase.values()) for (DasObject object : list) sources.putIfAbsent(object, e);
    }
    return sources;
  }

  private static void use(@NotNull DatabaseConnection connection, @Nullable String database) throws SQLException {
    // Nothing runs for a null or empty name, so objects without a catalog are read in whatever
    // database is current.
    if (database == null || database.isEmpty()) return;
    try (Statement statement = connection.getRemoteConnection().createStatement()) {
      // The brackets quote the name and any `]` inside is doubled, e.g. a]b becomes [a]]b].
      statement.execute("use [" + database.replace("]", "]]") + "]");
    }
  }
}

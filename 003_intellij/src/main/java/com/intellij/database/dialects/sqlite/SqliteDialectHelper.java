/*
 * Supplies SQLite-specific connection lookups: a fixed default search path, and a table's
 * definition text, produced by running the dialect's definition query on the live connection and
 * joining the returned strings.
 */
package com.intellij.database.dialects.sqlite;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;

public class SqliteDialectHelper extends DatabaseDialectHelper {
  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) {
    // The path is built without querying the connection, so every SQLite connection resolves
    // unqualified names against the main schema.
    return SearchPath.of(ObjectPath.create("main", ObjectKind.SCHEMA));
  }

  public @NotNull String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) throws Exception {
    DatabaseDialectEx dialect = DbImplUtil.getDatabaseDialect(connection.getDbms());

    // The dialect supplies both the query text and how its results are concatenated; failures from
    // either step propagate through the throws clause.
    Pair<String, DbImplUtilCore.ConcatenationProps> pair = dialect.sqlTableDefinition(table);

    return DbImplUtil.concatStringResults(connection, connection.getDbms(), pair.first, 1, pair.second);
  }
}

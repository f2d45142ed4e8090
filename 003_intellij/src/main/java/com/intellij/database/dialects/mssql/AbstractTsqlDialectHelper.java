/*
 * Reads the session's current database with `db_name()` and offers it as the search path; nothing
 * is returned when the server reports no name.
 */
package com.intellij.database.dialects.mssql;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;

import java.sql.SQLException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AbstractTsqlDialectHelper extends DatabaseDialectHelper {
  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    // The column alias "a" gives the result row a fixed key to read back.
    Map<String, Object> map = DbImplUtil.resultRowAsMap(connection, "select db_name() as a");
    Object defaultDatabase = map.get("a");
    // A null value gives a null search path; otherwise the path holds one database entry built
    // from the value's string form.
    return defaultDatabase == null ? null : SearchPath.of(ObjectPath.create(defaultDatabase.toString(), ObjectKind.DATABASE));
  }
}

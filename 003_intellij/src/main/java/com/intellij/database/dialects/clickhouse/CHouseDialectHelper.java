/*
 * Loads connection-dependent information for ClickHouse. It reads the current database through a
 * query and turns it into a one-schema search path. It lists databases with SHOW DATABASES.
 * Loading table info and table definitions is unsupported and throws.
 */
package com.intellij.database.dialects.clickhouse;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CHouseDialectHelper extends DatabaseDialectHelper {

  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection) {
    // Matches CHouseDialect reporting no table info support.
    throw new UnsupportedOperationException();
  }

  public @NotNull String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    Dbms dbms = connection.getDbms();
    // Reads column 1 of the currentDatabase() query without concatenating results. A null or empty
    // value yields a null search path instead of a path with an empty schema.
    String value = DbImplUtil.concatStringResults(connection, dbms, "select currentDatabase()", 1, DbImplUtilCore.ConcatenationProps.NO_CONCAT);
    return StringUtil.isEmpty(value) ? null
                                     : SearchPath.of(ObjectPath.create(value, ObjectKind.SCHEMA));
  }

  public @NotNull List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection) throws SQLException {
    // Each row of SHOW DATABASES becomes one string in the returned list.
    return DbImplUtil.executeAndGetResult(connection, "SHOW DATABASES", DbImplUtil.RS_AS_STRING_LIST);
  }
}

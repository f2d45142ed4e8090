/*
 * Reads Derby session details over a live connection for the database tooling. The search path
 * comes from the current schema. Table statistics come from a single catalog row, keyed for
 * display.
 */
package com.intellij.database.dialects.derby;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.SQLException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DerbyDialectHelper extends DatabaseDialectHelper {

  /**
   * Runs a one-column query, takes its single result as the schema name, and wraps it as a
   * one-element search path.
   */
  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    Dbms dbms = connection.getDbms();
    String sql = "values (current schema)";
    // The column index is 1 and NO_CONCAT is used, so only the value the query returns is used,
    // not a joined list.
    String currentSchema = DbImplUtil.concatStringResults(connection, dbms, sql, 1, DbImplUtilCore.ConcatenationProps.NO_CONCAT);
    // An empty or null schema gives null rather than a search path with an empty name.
    return StringUtil.isEmpty(currentSchema) ? null : SearchPath.of(ObjectPath.create(currentSchema, ObjectKind.SCHEMA));
  }

  /**
   * Looks up one table by its schema and name. The columns are returned in a map under readable
   * keys.
   */
  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection) throws Exception {
    Dbms dbms = connection.getDbms();
    // The table name goes into a LIKE clause with '#' as the escape character, so it is escaped by
    // escapeSql rather than only by escapeStr as the schema is.
    String query = String.format("SELECT tabname, card, collationname, create_time FROM syscat.tables WHERE owner = '%s' AND tabname LIKE '%s' ESCAPE '#'",
                                 DbImplUtil.escapeStr(DasUtil.getSchema(element)), DbImplUtil.escapeSql(element.getName(), true, dbms));
    // The array is laid out as pairs: CARD becomes rows, COLLATIONNAME becomes collation, and
    // CREATE_TIME becomes created. TABNAME is selected but not listed.
    return DbImplUtil.resultRowAsMap(connection, query, new String[]{"CARD", "rows", "COLLATIONNAME", "collation", "CREATE_TIME", "created"});
  }
}

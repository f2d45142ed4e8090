/*
 * Runs Oracle metadata queries over a live connection and returns their results as text, a row map
 * or a search path. For synonym and table definitions it looks up the dialect registered for the
 * connection's Dbms, asks it for the query and its ConcatenationProps, and reads column 1 through
 * DbImplUtil.concatStringResults. The table info and current schema lookups build their own SQL
 * inline.
 */
package com.intellij.database.dialects.oracle;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.SQLException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class OraDialectHelper extends DatabaseDialectHelper {
  public @NotNull String tryToLoadSynonymDefinition(final DasTable table, final DatabaseConnection connection) throws Exception {
        Dbms dbms = connection.getDbms();
        DatabaseDialectEx dialect = DbImplUtil.getDatabaseDialect(dbms);
        // The query and its ConcatenationProps both come from the dialect, so the row-joining mode
        // here matches the one chosen there.
        Pair<String,DbImplUtilCore.ConcatenationProps> pair = dialect.sqlSynonymDefinition(table);
        // Column 1 is read because each definition query selects a single column.
        return DbImplUtil.concatStringResults(connection, dbms, pair.first, 1, pair.second);
  }

  public @NotNull String tryToLoadTableDefinition(final @NotNull DasTable table, final @NotNull DatabaseConnection connection)
          throws Exception {
    Dbms dbms = connection.getDbms();
    DatabaseDialectEx dialect = DbImplUtil.getDatabaseDialect(dbms);
    Pair<String,DbImplUtilCore.ConcatenationProps> pair = dialect.sqlTableDefinition(table);
    return DbImplUtil.concatStringResults(connection, dbms, pair.first, 1, pair.second);
  }

  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection) throws Exception {
    Dbms dbms = connection.getDbms();
    // Schema and table name are escaped for LIKE with '#' as the escape character, so a literal
    // '_' or '%' in a name matches only itself and not as a wildcard.
    return DbImplUtil.resultRowAsMap(connection,
                                     String.format("SELECT NUM_ROWS as \"rows\", " +
                                                   " TABLESPACE_NAME as \"tablespace\", " +
                                                   " LAST_ANALYZED as \"analyzed on\" " +
                                                   "FROM SYS.all_tables " +
                                                   "WHERE owner LIKE '%s' ESCAPE '#' " +
                                                   "AND table_name LIKE '%s' ESCAPE '#'",
                                                   DbImplUtil.escapeSql(DasUtil.getSchema(element), true, dbms),
                                                   DbImplUtil.escapeSql(element.getName(), true, dbms)));
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    Dbms dbms = connection.getDbms();
    // sys_context returns the session's current schema as a single row from dual, read as one
    // value without joining.
    String s = DbImplUtil.concatStringResults(connection, dbms, "select sys_context('userenv', 'current_schema') x from dual", 1, DbImplUtilCore.ConcatenationProps.NO_CONCAT);
    // An empty result yields null instead of a search path; otherwise the path holds that one
    // schema.
    return StringUtil.isEmpty(s) ? null : SearchPath.of(ObjectPath.create(s, ObjectKind.SCHEMA));
  }
}

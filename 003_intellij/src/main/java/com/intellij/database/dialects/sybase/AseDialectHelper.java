/*
 * Loads Sybase ASE facts over a live connection. Table space usage comes from sp_spaceused on the
 * table's escaped qualified name, and the database list comes from sp_helpdb read as a list of
 * strings.
 */
package com.intellij.database.dialects.sybase;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.mssql.AbstractTsqlDialectHelper;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.QNameUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AseDialectHelper extends AbstractTsqlDialectHelper {

  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection) throws Exception {
    // The name is escaped before it goes inside the quoted argument, and rowtotal and rows are the
    // column names passed for the returned map.
    return DbImplUtil.resultRowAsMap(connection, String.format("EXEC sp_spaceused '%s'", DbImplUtil.escapeStr(QNameUtil.getQualifiedName(element))), new String[]{"rowtotal", "rows"});
  }

  public @NotNull List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection) throws SQLException {
    return DbImplUtil.executeAndGetResult(connection, "EXEC sp_helpdb", DbImplUtil.RS_AS_STRING_LIST);
  }
}

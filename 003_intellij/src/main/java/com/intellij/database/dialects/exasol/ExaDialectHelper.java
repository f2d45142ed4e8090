/*
 * Reads the current Exasol schema from the session and turns it into a search path.
 */
package com.intellij.database.dialects.exasol;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

public class ExaDialectHelper extends DatabaseDialectHelper {

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    String sql = "select current_schema";
    // The one-column result is taken as-is (NO_CONCAT) as the schema name.
    String currentSchema = DbImplUtil.concatStringResults(connection, system.getDbms(), sql, 1, DbImplUtilCore.ConcatenationProps.NO_CONCAT);
    // An empty result gives null. Otherwise the path is the fixed database EXA_DB followed by the
    // schema, for example EXA_DB then RETAIL.
    return StringUtil.isEmpty(currentSchema)
           ? null
           : SearchPath.of(ObjectPath.create("EXA_DB", ObjectKind.DATABASE).append(currentSchema, ObjectKind.SCHEMA));
  }
}

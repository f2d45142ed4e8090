/*
 * Finds the default database for a BigQuery connection. It asks
 * INFORMATION_SCHEMA.SCHEMATA_OPTIONS for one catalog name and wraps it as a one-entry search path
 * of DATABASE kind, the same kind BigQueryDialect reports for its search path.
 */
package com.intellij.database.dialects.bigquery;

import com.intellij.database.Dbms;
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

public class BigQueryDialectHelper extends DatabaseDialectHelper {

  /**
   * limit 1 keeps the answer to a single catalog name.
   */
  private static final String CONNECTION_INFO_QUERY = "select catalog_name from INFORMATION_SCHEMA.SCHEMATA_OPTIONS limit 1;";

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    Dbms dbms = connection.getDbms();
    // The result is read as a string, and a failing query propagates SQLException to the caller.
    String catalog = DbImplUtil.concatStringResults(connection, dbms, CONNECTION_INFO_QUERY, 1, DbImplUtilCore.ConcatenationProps.NO_CONCAT);
    // A null or empty answer yields null, so no search path is produced.
    return StringUtil.isEmpty(catalog) ? null : SearchPath.of(ObjectPath.create(catalog, ObjectKind.DATABASE));
  }
}

/*
 * MariaDB dialect, reached through INSTANCE. It takes MySQL's keyword tables from MysqlDialectBase
 * and differs only in its id and in reporting Dbms.MARIA.
 */
package com.intellij.sql.dialects.maria;

import com.intellij.database.Dbms;
import com.intellij.sql.dialects.mysql.MysqlDialectBase;
import org.jetbrains.annotations.NotNull;

/** The SQL dialect of MariaDB: MySQL's. */
public final class MariaDialect extends MysqlDialectBase {
  public static final MariaDialect INSTANCE = new MariaDialect();

  private MariaDialect() {
    super("MariaDB");
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.MARIA;
  }
}

/*
 * MySQL dialect, reached through INSTANCE. Its keyword tables come from MysqlDialectBase, and it
 * differs from MariaDB only in its id and in reporting Dbms.MYSQL.
 */
package com.intellij.sql.dialects.mysql;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

/** The SQL dialect of MySQL. */
public final class MysqlDialect extends MysqlDialectBase {
  public static final MysqlDialect INSTANCE = new MysqlDialect();

  private MysqlDialect() {
    super("MySQL");
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.MYSQL;
  }
}

/*
 * Binds the shared MySQL helper logic to the MysqlDialect singleton.
 */
package com.intellij.sql.dialects.mysql;

public class MysqlDialectHelper extends MysqlDialectHelperBase {
  public MysqlDialectHelper() {
    super(MysqlDialect.INSTANCE);
  }
}

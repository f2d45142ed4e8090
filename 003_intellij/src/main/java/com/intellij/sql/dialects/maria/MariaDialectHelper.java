/*
 * Binds the shared MySQL helper base to MariaDialect.INSTANCE without adding behavior.
 */
package com.intellij.sql.dialects.maria;

import com.intellij.sql.dialects.mysql.MysqlDialectHelperBase;

public class MariaDialectHelper extends MysqlDialectHelperBase {
  public MariaDialectHelper() {
    super(MariaDialect.INSTANCE);
  }
}

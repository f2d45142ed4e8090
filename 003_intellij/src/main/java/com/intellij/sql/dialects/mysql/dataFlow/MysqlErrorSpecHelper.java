package com.intellij.sql.dialects.mysql.dataFlow;

import com.intellij.sql.dataFlow.SqlErrorSpecHelper;

/** MySQL's handler conditions as data-flow analysis knows them. */
public final class MysqlErrorSpecHelper extends SqlErrorSpecHelper {
  /**
   * A stateless singleton; the class body adds nothing to SqlErrorSpecHelper.
   */
  public static final MysqlErrorSpecHelper INSTANCE = new MysqlErrorSpecHelper();

  private MysqlErrorSpecHelper() {
  }
}

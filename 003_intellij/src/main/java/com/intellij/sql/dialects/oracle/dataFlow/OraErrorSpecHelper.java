package com.intellij.sql.dialects.oracle.dataFlow;

import com.intellij.sql.dataFlow.SqlErrorSpecHelper;

/** Oracle PL/SQL's exceptions as data-flow analysis knows them. */
public final class OraErrorSpecHelper extends SqlErrorSpecHelper {
  /**
   * The one instance; the private constructor leaves no other way to make one.
   */
  public static final OraErrorSpecHelper INSTANCE = new OraErrorSpecHelper();

  private OraErrorSpecHelper() {
  }
}

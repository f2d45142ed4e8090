package com.intellij.sql.dialects.postgres.dataFlow;

import com.intellij.sql.dataFlow.SqlErrorSpecHelper;

/** PL/pgSQL's exceptions as data-flow analysis knows them. */
public final class PgErrorSpecHelper extends SqlErrorSpecHelper {
  /**
   * The one instance; the private constructor leaves no other way to make one.
   */
  public static final PgErrorSpecHelper INSTANCE = new PgErrorSpecHelper();

  private PgErrorSpecHelper() {
  }
}

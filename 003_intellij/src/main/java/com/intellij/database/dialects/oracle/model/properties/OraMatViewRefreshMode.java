package com.intellij.database.dialects.oracle.model.properties;

/** When an Oracle materialized view is refreshed. */
public enum OraMatViewRefreshMode {
  /**
   * DEMAND refreshes on request, COMMIT when a base-table transaction commits.
   */
  DEMAND, COMMIT, STATEMENT
}

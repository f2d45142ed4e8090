package com.intellij.database.dialects.oracle.model.properties;

/** How an Oracle materialized view is refreshed. */
public enum OraMatViewRefreshMethod {
  /**
   * FORCE tries FAST and falls back to COMPLETE. NEVER disables refresh.
   */
  FAST, COMPLETE, FORCE, NEVER
}

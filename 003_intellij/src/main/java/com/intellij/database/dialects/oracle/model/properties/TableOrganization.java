package com.intellij.database.dialects.oracle.model.properties;

/** How an Oracle table keeps its rows. */
public enum TableOrganization {
  /**
   * INDEX is index-organized. EXTERNAL rows live in files outside the database.
   */
  HEAP, INDEX, EXTERNAL
}

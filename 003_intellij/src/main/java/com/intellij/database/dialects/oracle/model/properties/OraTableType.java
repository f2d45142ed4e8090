package com.intellij.database.dialects.oracle.model.properties;

/** What rows an Oracle table holds: columns of its own, or objects of a type. */
public enum OraTableType {
  /**
   * XML marks an XMLType table, not rows of a user object type.
   */
  BASIC, OBJECT, XML
}

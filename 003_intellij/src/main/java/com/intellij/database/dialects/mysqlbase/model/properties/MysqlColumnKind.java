package com.intellij.database.dialects.mysqlbase.model.properties;

/** Whether a column is stored as given, or generated from an expression (then stored or computed when read). */
public enum MysqlColumnKind {
  /**
   * Only NORMAL columns take a default, and the other two are written `as (expr)`.
   */
  NORMAL, GENERATED_STORED, GENERATED_VIRTUAL
}

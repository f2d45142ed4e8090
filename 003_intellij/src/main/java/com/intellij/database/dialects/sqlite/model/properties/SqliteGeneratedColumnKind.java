package com.intellij.database.dialects.sqlite.model.properties;

/** Whether a column is stored as given, or generated from an expression, then stored or computed when read. */
public enum SqliteGeneratedColumnKind {
  /**
   * NONE is a plain column; STORED and VIRTUAL are the two generated kinds.
   */
  NONE, STORED, VIRTUAL
}

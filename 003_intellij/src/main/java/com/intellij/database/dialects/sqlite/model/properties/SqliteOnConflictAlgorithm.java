package com.intellij.database.dialects.sqlite.model.properties;

/** What SQLite does when a constraint fails: the algorithm of an {@code on conflict} clause. */
public enum SqliteOnConflictAlgorithm {
  /**
   * These are the five algorithms of SQLite's ON CONFLICT clause; ABORT is SQLite's default.
   */
  ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
}

package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.basic.BasicModSchema;

/** A SQLite schema: the main database file or an attached one. */
public interface SqliteSchema extends BasicModSchema {
}

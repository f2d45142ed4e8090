package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.basic.BasicModTableOrViewColumn;

/** A column of a SQLite table or view. */
public interface SqliteLikeColumn extends BasicModTableOrViewColumn {
}

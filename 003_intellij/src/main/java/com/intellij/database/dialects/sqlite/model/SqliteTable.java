package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModTable;
import com.intellij.database.model.basic.BasicModTableOrView;

/** A SQLite table. */
public interface SqliteTable extends BasicModTable, BasicModTableOrView, BasicModMajorObject {
}

package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.basic.BasicModModel;

/** A schema model of a data source of SQLite. */
public interface SqliteModel extends BasicModModel {
}

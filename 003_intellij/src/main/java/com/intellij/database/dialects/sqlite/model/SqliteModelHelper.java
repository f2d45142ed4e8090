package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelHelper;

/** What SQLite models need beside their generated code; the host's plain model helper serves them. */
public class SqliteModelHelper extends ModelHelper {
}

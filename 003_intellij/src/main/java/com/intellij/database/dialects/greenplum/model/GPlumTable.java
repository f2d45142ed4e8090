package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.basic.BasicModTable;

/** A table of a Greenplum schema, which may have checks. */
public interface GPlumTable extends BasicModTable, GPlumLikeStoredTable {
}

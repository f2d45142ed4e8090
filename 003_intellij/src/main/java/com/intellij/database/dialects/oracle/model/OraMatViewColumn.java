package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModTableOrViewColumn;

/** A column of an Oracle materialized view. */
public interface OraMatViewColumn extends BasicModTableOrViewColumn {
}

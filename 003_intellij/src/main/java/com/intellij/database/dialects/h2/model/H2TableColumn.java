package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.basic.BasicModTableColumn;

/** A column of an H2 table. */
public interface H2TableColumn extends BasicModTableColumn {
}

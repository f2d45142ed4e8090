package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DasColumn;

/** A column of a MySQL-family table or view; its data type keeps the attributes after the type (unsigned, zerofill) as its suffix. */
public interface MysqlBaseLikeColumn extends DasColumn {
}

package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModTableOrView;

/** A table or a view of a MySQL or MariaDB schema. */
public interface MysqlBaseLikeTable extends BasicModTableOrView {
}

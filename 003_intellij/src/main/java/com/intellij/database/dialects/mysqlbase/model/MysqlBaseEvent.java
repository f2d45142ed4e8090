package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModMajorObject;

/** A scheduled event of a MySQL or MariaDB schema. */
public interface MysqlBaseEvent extends BasicModMajorObject, MysqlBaseSourceAware {
}

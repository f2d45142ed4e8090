package com.intellij.database.dialects.mysqlbase.model;

/** A view of a MySQL or MariaDB schema. */
public interface MysqlBaseView extends MysqlBaseLikeTable, MysqlBaseSourceAware {
}

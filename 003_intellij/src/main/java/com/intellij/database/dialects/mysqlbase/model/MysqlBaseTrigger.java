package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModTrigger;

/** A trigger of a MySQL or MariaDB table. */
public interface MysqlBaseTrigger extends BasicModTrigger, MysqlBaseSourceAware {
}

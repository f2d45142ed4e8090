package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModRoot;

/** What the root of a MySQL or MariaDB model has beside its generated properties. */
public interface MysqlBaseMixinRoot extends BasicModRoot {
}

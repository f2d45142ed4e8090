package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModSchema;

/** What a schema of a MySQL or MariaDB model has beside its generated properties. */
public interface MysqlBaseMixinSchema extends BasicModSchema {
}

package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModNamedElement;

/** A foreign key of a MySQL or MariaDB table. */
public interface MysqlBaseForeignKey extends BasicModForeignKey, BasicModNamedElement {
}

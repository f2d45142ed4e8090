package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.basic.BasicModNamedElement;

/** A primary or unique key of a MySQL or MariaDB table. */
public interface MysqlBaseKey extends BasicModKey, BasicModNamedElement {
}

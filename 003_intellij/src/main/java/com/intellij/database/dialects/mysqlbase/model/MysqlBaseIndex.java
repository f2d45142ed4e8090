package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;

/** An index of a MySQL or MariaDB table. */
public interface MysqlBaseIndex extends BasicModIndex, BasicModNamedElement {
}

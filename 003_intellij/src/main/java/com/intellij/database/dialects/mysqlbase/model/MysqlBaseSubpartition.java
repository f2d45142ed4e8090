package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModNamedElement;

/** A subpartition of a partition of a MySQL or MariaDB table. */
public interface MysqlBaseSubpartition extends BasicModArrangedElement, BasicModNamedElement {
}

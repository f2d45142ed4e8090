package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModNamedElement;

/** A collation the server knows. */
public interface MysqlBaseCollation extends BasicModNamedElement {
}

package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModModel;

/** A schema model of a data source of Oracle. */
public interface OraModel extends BasicModModel {
}

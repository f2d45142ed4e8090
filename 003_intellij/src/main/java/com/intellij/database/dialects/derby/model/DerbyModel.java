package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.basic.BasicModModel;

/** A schema model of a data source of Apache Derby. */
public interface DerbyModel extends BasicModModel {
}

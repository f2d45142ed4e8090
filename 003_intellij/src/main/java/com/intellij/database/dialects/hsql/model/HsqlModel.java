package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.basic.BasicModModel;

/** A schema model of a data source of HSQLDB. */
public interface HsqlModel extends BasicModModel {
}

package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.basic.BasicModModel;

/** A schema model of a data source of Apache Hive. */
public interface HiveModel extends BasicModModel {
}

package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicModModel;

/** A schema model of a data source of Cassandra. */
public interface CassModel extends BasicModModel {
}

package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicModKey;

/** The primary key of a Cassandra table: its partition and clustering columns. */
public interface CassKey extends BasicModKey {
}

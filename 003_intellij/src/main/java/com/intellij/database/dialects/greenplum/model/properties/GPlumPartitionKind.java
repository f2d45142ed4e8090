package com.intellij.database.dialects.greenplum.model.properties;

/** How a Greenplum table is partitioned. */
public enum GPlumPartitionKind { LIST, RANGE }

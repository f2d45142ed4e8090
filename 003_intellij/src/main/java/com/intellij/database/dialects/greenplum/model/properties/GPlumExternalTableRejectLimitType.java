package com.intellij.database.dialects.greenplum.model.properties;

/** Whether the segment reject limit of an external table counts rows or a percentage of them. */
public enum GPlumExternalTableRejectLimitType { ROWS, PERCENT }

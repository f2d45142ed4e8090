package com.intellij.database.dialects.greenplum.model.properties;

/** The data format of a Greenplum external table. */
public enum GPlumExternalTableFormat { TEXT, CSV, CUSTOM, AVRO, PARQUET }

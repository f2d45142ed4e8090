package com.intellij.database.dialects.db2.model.properties;

/** What a Db2 user-defined type is. */
public enum Db2DataTypeSubKind { DISTINCT, STRUCTURED, ARRAY, ROW, CURSOR }

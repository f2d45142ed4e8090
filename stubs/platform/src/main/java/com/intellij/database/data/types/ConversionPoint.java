// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types;

/** The Java value a domain's values are read and written as. */
public enum ConversionPoint {
  TEXT, CHAR, NCHAR, VARCHAR, NVARCHAR, NUMBER, BIG_DECIMAL, BOOLEAN, BOOLEAN_NUMBER, SINGLE_PRECISION, DOUBLE_PRECISION,
  UUID, JSON, TIMESTAMP, TEXT_DATE, TEXT_TIMESTAMP, BLOB, BLOB_TEXT
}

package com.intellij.database.dialects.postgres.model.properties;

/** The category of a PostgreSQL data type (pg_type.typcategory), NONE when not known. */
public enum PgDataTypeSubCategory { NONE, ARRAY, BOOLEAN, COMPOSITE, DATE_TIME, ENUM, GEOMETRIC, NETWORK, NUMERIC, PSEUDO, RANGE, STRING, TIMESPAN, USER_DEFINED, BIT_STRING, UNKNOWN }

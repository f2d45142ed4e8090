package com.intellij.database.dialects.postgresbase.model.properties;

/** The kind of a PostgreSQL data type (pg_type.typtype), NONE when not known. */
public enum PgDataTypeSubKind { NONE, BASE, COMPOSITE, DOMAIN, ENUM, PSEUDO, RANGE, MULTIRANGE }

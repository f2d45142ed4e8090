package com.intellij.database.dialects.postgresbase.model.properties;

/** What a PostgreSQL function promises about its results. */
public enum PgVolatilityKind { VOLATILE, STABLE, IMMUTABLE }

package com.intellij.database.dialects.postgres.model.properties;

/** Whether a PostgreSQL function may run in a parallel query (pg_proc.proparallel). */
public enum PgRoutineConcurrencyKind { UNSAFE, RESTRICTED, SAFE }

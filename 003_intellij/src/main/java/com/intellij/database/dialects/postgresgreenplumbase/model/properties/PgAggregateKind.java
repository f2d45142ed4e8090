package com.intellij.database.dialects.postgresgreenplumbase.model.properties;

/** The kind of an aggregate (pg_aggregate.aggkind). */
public enum PgAggregateKind { NORMAL, ORDERED_SET, HYPOTHETICAL }

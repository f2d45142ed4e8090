package com.intellij.database.dialects.postgres.model.properties;

/** The check option of an updatable view. */
public enum PgCheckOption { NONE, LOCAL, CASCADED }

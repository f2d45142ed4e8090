package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicSchema;

/** A schema of a PostgreSQL-family database. */
public interface PgBaseSchema extends BasicSchema, BasicIdentifiedElement {
}

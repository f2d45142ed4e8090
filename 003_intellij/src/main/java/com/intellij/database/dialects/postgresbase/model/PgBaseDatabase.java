package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicIdentifiedElement;

/** A database of a PostgreSQL-family server. */
public interface PgBaseDatabase extends BasicDatabase, BasicIdentifiedElement {
}

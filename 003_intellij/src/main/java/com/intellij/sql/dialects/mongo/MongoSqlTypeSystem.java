/*
 * MongoDB SQL type system, reached through INSTANCE. It is bound at construction to
 * MongoSqlDialect.INSTANCE and adds no rules of its own.
 */
package com.intellij.sql.dialects.mongo;

import com.intellij.sql.dialects.SqlTypeSystemBase;

/** The types of MongoDB SQL values. */
public class MongoSqlTypeSystem extends SqlTypeSystemBase {
  public static final MongoSqlTypeSystem INSTANCE = new MongoSqlTypeSystem();

  private MongoSqlTypeSystem() {
    super(MongoSqlDialect.INSTANCE);
  }
}

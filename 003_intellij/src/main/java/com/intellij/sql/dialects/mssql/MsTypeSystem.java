/*
 * Transact-SQL type system, reached through INSTANCE. It is bound at construction to
 * MsDialect.INSTANCE and adds no rules of its own.
 */
package com.intellij.sql.dialects.mssql;

import com.intellij.sql.dialects.SqlTypeSystemBase;

/** The types of Transact-SQL values. */
public class MsTypeSystem extends SqlTypeSystemBase {
  public static final MsTypeSystem INSTANCE = new MsTypeSystem();

  private MsTypeSystem() {
    super(MsDialect.INSTANCE);
  }
}

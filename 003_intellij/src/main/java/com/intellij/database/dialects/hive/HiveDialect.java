/*
 * Defines the Apache Hive dialect on top of the shared Hive dialect base, handing it the Hive type
 * helper and reporting the HIVE database kind and its display name.
 */
package com.intellij.database.dialects.hive;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.dialects.hivebase.HiveDialectBase;

import org.jetbrains.annotations.NotNull;

public class HiveDialect extends HiveDialectBase {
  public HiveDialect() {
    super(new TypeHelper.HiveTypeHelper());
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.HIVE;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Apache Hive";
  }
}

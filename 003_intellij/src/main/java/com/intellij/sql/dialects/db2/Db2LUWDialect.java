package com.intellij.sql.dialects.db2;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

/** The SQL dialect of Db2 for Linux, UNIX and Windows. */
public final class Db2LUWDialect extends Db2DialectBase {
  public static final Db2LUWDialect INSTANCE = new Db2LUWDialect();

  private Db2LUWDialect() {
    // The dialect id is DB2; getDbms marks it as the LUW variant.
    super("DB2");
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.DB2_LUW;
  }
}

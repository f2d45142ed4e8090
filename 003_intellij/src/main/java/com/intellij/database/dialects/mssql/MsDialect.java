package com.intellij.database.dialects.mssql;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.TypeHelper;
import org.jetbrains.annotations.NotNull;

/** The dialect of SQL Server: the T-SQL rules with standard types. */
public class MsDialect extends AbstractTsqlDialect {
  public MsDialect() {
    // The T-SQL base dialect takes its type helper from its subclass, and SQL Server passes the
    // standard one.
    super(new TypeHelper.StandardTypeHelper());
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.MSSQL;
  }
}

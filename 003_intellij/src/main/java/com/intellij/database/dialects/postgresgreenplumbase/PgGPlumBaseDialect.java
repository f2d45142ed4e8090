package com.intellij.database.dialects.postgresgreenplumbase;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.generic.GenericDialect;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The dialect of PostgreSQL and Greenplum: as the generic one, and their rows have the row id {@code CTID}. */
public class PgGPlumBaseDialect extends GenericDialect {
  public PgGPlumBaseDialect(@NotNull Dbms dbms) {
    super(dbms);
  }

  @Override
  public boolean hasRowId(@Nullable Version version) {
    // True for every version, null included.
    return true;
  }
}

package com.intellij.database.dialects.generic;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import org.jetbrains.annotations.NotNull;

/** The dialect of the engines the generic data-editor helper serves: standard SQL, names quoted by the engine's naming service. */
public class GenericDialect extends AbstractDatabaseDialect {
  /**
   * The engine this dialect reports; one class serves many engines.
   */
  private final Dbms myDbms;

  public GenericDialect(@NotNull Dbms dbms) {
    // Types are handled by the standard type helper, whatever engine is passed in.
    super(new TypeHelper.StandardTypeHelper());
    myDbms = dbms;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return myDbms;
  }
}

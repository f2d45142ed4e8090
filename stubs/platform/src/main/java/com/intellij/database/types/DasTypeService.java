// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.types;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

/** The database types of an engine that values of the basic kinds have. The stand-in names them as standard SQL does. */
public final class DasTypeService {
  private final Dbms myDbms;

  private DasTypeService(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  public static @NotNull DasTypeService getInstance(@NotNull Dbms dbms) {
    return new DasTypeService(dbms);
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  public @NotNull DasType getStringType() {
    return () -> "varchar";
  }

  public @NotNull DasType getIntType() {
    return () -> "integer";
  }

  public @NotNull DasType getBooleanType() {
    return () -> "boolean";
  }
}

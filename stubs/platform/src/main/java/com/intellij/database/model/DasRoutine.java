// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A function or procedure. */
public interface DasRoutine extends DasObject {
  enum Kind { FUNCTION, PROCEDURE, NONE }

  @NotNull Kind getRoutineKind();

  /** The package the routine is declared in, or null. */
  @Nullable String getPackageName();

  @NotNull Iterable<? extends DasArgument> getArguments();
}

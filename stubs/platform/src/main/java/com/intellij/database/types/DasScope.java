// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.types;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** The named elements a type declares, e.g. a record's fields. */
public interface DasScope<T> {
  @NotNull List<T> getAllElements();
}

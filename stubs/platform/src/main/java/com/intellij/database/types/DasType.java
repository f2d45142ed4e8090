// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.types;

import org.jetbrains.annotations.NotNull;

/** A type of a database value, rendered as DDL text. */
public interface DasType {
  @NotNull String render();
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid.mutating;

import org.jetbrains.annotations.NotNull;

/** A result column: its name and the engine's type name. */
public interface ColumnDescriptor {
  @NotNull String getName();

  @NotNull String getTypeName();
}

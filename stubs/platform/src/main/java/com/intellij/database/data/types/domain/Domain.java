// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;

/** A kind of value the data grid edits: the engine's type names it serves, how its values convert and compare. */
public interface Domain {
  @NotNull String simpleName();

  /** Whether the domain serves the column. */
  boolean isSuitable(@NotNull ColumnDescriptor descriptor);

  @NotNull OperationSupport getOperationSupport();
}

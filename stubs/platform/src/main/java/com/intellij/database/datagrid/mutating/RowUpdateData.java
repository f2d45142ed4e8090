// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid.mutating;

import org.jetbrains.annotations.NotNull;

/** A statement of the data editor and how many rows it must change. */
public class RowUpdateData {
  public final RowQueryData data;
  public final int expectedRows;

  public RowUpdateData(@NotNull RowQueryData data, int expectedRows) {
    this.data = data;
    this.expectedRows = expectedRows;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid.mutating;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A new row of the data editor: the value of each column. */
public class RowMutation {
  public final List<ColumnQueryData> data;

  public RowMutation(@NotNull List<ColumnQueryData> data) {
    this.data = List.copyOf(data);
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid.mutating;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A statement of the data editor: its text, the offsets of its placeholders and the columns whose values they take, in
 * order; the values of the columns before {@code escapingIndex} are new values, those after are the row's old ones.
 */
public class RowQueryData {
  public final List<ColumnQueryData> columns;
  public final int[] offsets;
  public final String sql;
  public final int escapingIndex;

  public RowQueryData(@NotNull List<ColumnQueryData> columns, int @NotNull [] offsets, @NotNull String sql, int escapingIndex) {
    this.columns = List.copyOf(columns);
    this.offsets = offsets;
    this.sql = sql;
    this.escapingIndex = escapingIndex;
  }

  public RowQueryData(@NotNull List<ColumnQueryData> columns, int @NotNull [] offsets, @NotNull String sql) {
    this(columns, offsets, sql, columns.size());
  }
}

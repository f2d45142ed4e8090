// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid.mutating;

import com.intellij.database.datagrid.DataConsumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A column and the value a statement gives it (or compares it with). */
public class ColumnQueryData {
  public final @Nullable Object object;
  private final DataConsumer.Column myColumn;

  public ColumnQueryData(@NotNull DataConsumer.Column column, @Nullable Object object) {
    myColumn = column;
    this.object = object;
  }

  public @NotNull DataConsumer.Column getColumn() {
    return myColumn;
  }

  @Override
  public String toString() {
    return myColumn.getName() + "=" + object;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The values of a data grid. */
public interface GridModel {
  @Nullable Object getValueAt(@NotNull ModelIndex<DataConsumer.Row> row, @NotNull ModelIndex<DataConsumer.Column> column);

  @Nullable DataConsumer.Column getColumn(@NotNull ModelIndex<DataConsumer.Column> column);
}

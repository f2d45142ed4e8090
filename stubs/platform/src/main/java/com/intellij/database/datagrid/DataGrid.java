// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid;

import com.intellij.database.run.ui.DataAccessType;
import org.jetbrains.annotations.NotNull;

/** The table view of a query result or of a table's rows. */
public interface DataGrid {
  @NotNull GridModel getDataModel(@NotNull DataAccessType accessType);
}

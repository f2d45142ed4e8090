// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.DasColumn;
import org.jetbrains.annotations.Nullable;

/** A column of a table or of a view. */
public interface BasicModTableOrViewColumn extends BasicModTypedElement, BasicModArrangedElement, DasColumn {
  boolean isComputed();

  void setComputed(boolean computed);

  /** The table or view of the column: its parent. */
  default @Nullable BasicModTableOrView getTable() {
    return getParent() instanceof BasicModTableOrView table ? table : null;
  }

  default @Nullable BasicModMajorObject getMajorObject() {
    return getParent() instanceof BasicModMajorObject major ? major : null;
  }
}

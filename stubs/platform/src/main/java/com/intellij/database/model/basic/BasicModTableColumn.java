// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.SequenceIdentity;
import org.jetbrains.annotations.Nullable;

/** A column of a table, which may count by itself. */
public interface BasicModTableColumn extends BasicModTableOrViewColumn {
  boolean isAutoInc();

  void setAutoInc(boolean autoInc);

  @Nullable SequenceIdentity getSequenceIdentity();

  void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);
}

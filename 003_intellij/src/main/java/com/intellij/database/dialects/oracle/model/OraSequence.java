package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicElement;

/** An Oracle sequence. */
public interface OraSequence extends BasicElement {
  /** Whether the sequence served an identity column of a table that is in the recycle bin. */
  boolean isBelongsToDroppedTable();
}

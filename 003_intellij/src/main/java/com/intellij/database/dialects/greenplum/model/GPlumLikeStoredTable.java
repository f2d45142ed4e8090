package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.basic.BasicModElement;
import org.jetbrains.annotations.Nullable;

/** An object of a Greenplum schema whose rows rules and triggers act on: a table or a view. */
public interface GPlumLikeStoredTable extends BasicModElement {
  /**
   * Narrows the schema type so callers get a Greenplum schema without a cast.
   */
  @Override
  @Nullable GPlumSchema getSchema();
}

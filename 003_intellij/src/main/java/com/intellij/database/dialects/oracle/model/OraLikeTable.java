package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import org.jetbrains.annotations.NotNull;

/** A table, view or materialized view of an Oracle schema, with the triggers on it. */
public interface OraLikeTable extends OraMixinLikeTable {
  /**
   * Never null, even for an object with no triggers.
   */
  @NotNull ModNamingIdentifyingFamily<? extends OraTrigger> getTriggers();
}

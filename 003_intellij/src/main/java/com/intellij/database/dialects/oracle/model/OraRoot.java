package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import org.jetbrains.annotations.NotNull;

/** The root of an Oracle model: its schemas and its users. */
public interface OraRoot extends BasicModRoot {
  /**
   * Users sit beside the schemas under the root. Never null.
   */
  @NotNull ModNamingIdentifyingFamily<? extends OraUser> getUsers();
}

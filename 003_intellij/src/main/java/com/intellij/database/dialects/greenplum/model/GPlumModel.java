package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.basic.BasicModModel;
import org.jetbrains.annotations.NotNull;

/** A schema model of a Greenplum data source. */
public interface GPlumModel extends BasicModModel {
  /**
   * Narrows the root type so model users reach the Greenplum root directly.
   */
  @Override
  @NotNull GPlumRoot getRoot();
}

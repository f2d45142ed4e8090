package com.intellij.database.dialects.greenplum.model;

import org.jetbrains.annotations.Nullable;

/**
 * A materialized view column of a Greenplum model.
 */
public interface GPlumMatViewColumn extends GPlumViewColumn {
  default @Nullable GPlumMatView getMatView() {
    // The parent may be some other kind of view. This returns null then, rather than failing on a
    // cast.
    return getParent() instanceof GPlumMatView view ? view : null;
  }

  @Override
  @Nullable GPlumSchema getSchema();
}

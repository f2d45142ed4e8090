package com.intellij.database.dialects.redshift.model;

import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.basic.BasicSchema;
import org.jetbrains.annotations.Nullable;

/** A Redshift external table: rows kept outside the cluster, read through an external schema. */
public interface RsExternalTable extends BasicModTableOrView {
  /** The name of the external schema of the table. */
  default @Nullable String getSchemaName() {
    // Taken from the schema the table sits in; null when the table has no schema.
    BasicSchema schema = getSchema();
    return schema == null ? null : schema.getName();
  }
}

package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.Nullable;

/** An Exasol virtual schema: tables of another source, read through an adapter script. */
public interface ExaVirtualSchema extends BasicModSchema {
  /** The schema of the adapter script. */
  @Nullable String getAdapterSchema();

  /**
   * The schema and the name are separate plain strings, and either may be null on its own.
   */
  void setAdapterSchema(@Nullable String adapterSchema);

  @Nullable String getAdapterName();

  void setAdapterName(@Nullable String adapterName);

  /**
   * Both are kept as text, not as links to the adapter script element.
   */
  BasicMetaProperty<String> ADAPTER_SCHEMA = BasicMetaProperty.create("AdapterSchema", PropertyConverter.T_STRING, ExaVirtualSchema.class);
  BasicMetaProperty<String> ADAPTER_NAME = BasicMetaProperty.create("AdapterName", PropertyConverter.T_STRING, ExaVirtualSchema.class);
}

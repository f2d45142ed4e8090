package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.Nullable;

/** An object of an Oracle schema whose rows are stored in a tablespace. */
public interface OraStoredSchemaObject extends BasicModElement {
  /**
   * Null when no tablespace is recorded.
   */
  @Nullable String getTablespaceName();

  void setTablespaceName(@Nullable String tablespaceName);

  /**
   * The meta property the getter and setter read and write.
   */
  BasicMetaProperty<String> TABLESPACE_NAME = BasicMetaProperty.create("TablespaceName", PropertyConverter.T_STRING, OraStoredSchemaObject.class);
}

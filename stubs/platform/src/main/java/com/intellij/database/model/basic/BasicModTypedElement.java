// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.DataType;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A modifiable element with a data type: a column, an argument. */
public interface BasicModTypedElement extends BasicModNamedElement {
  @NotNull DataType getDataType();

  void setDataType(@NotNull DataType dataType);

  boolean isNotNull();

  void setNotNull(boolean notNull);

  @Nullable String getDefaultExpression();

  void setDefaultExpression(@Nullable String defaultExpression);

  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, BasicModTypedElement.class);
  BasicMetaProperty<Boolean> NOT_NULL = BasicMetaProperty.create("NotNull", PropertyConverter.T_BOOLEAN, BasicModTypedElement.class);
  BasicMetaProperty<String> DEFAULT_EXPRESSION =
    BasicMetaProperty.create("DefaultExpression", PropertyConverter.T_STRING, BasicModTypedElement.class);
}

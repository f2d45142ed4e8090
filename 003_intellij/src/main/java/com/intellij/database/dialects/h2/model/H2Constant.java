package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.Nullable;

/** An H2 constant of a schema: a name for a value. */
public interface H2Constant extends BasicModNamedElement {
  /** The value as SQL writes it, e.g. {@code 'val'}. */
  @Nullable String getValue();

  /**
   * Takes the SQL text of the value, e.g. 'val', not the value itself. It accepts null, as
   * getValue may return it.
   */
  void setValue(@Nullable String value);

  BasicMetaProperty<String> VALUE = BasicMetaProperty.create("Value", PropertyConverter.T_STRING, H2Constant.class);
}

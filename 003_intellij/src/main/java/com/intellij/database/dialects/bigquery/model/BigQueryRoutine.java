/*
 * Routine in the BigQuery model. It is parented by a BigQuerySchema that also answers getSchema,
 * and its arguments are BigQueryArgument entries. It adds a language string and a library string,
 * each tied to a string meta property.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public interface BigQueryRoutine extends BasicModMajorObject, BasicModRoutine {
  @Override
  @Nullable
  default BigQuerySchema getSchema() {
    // getSchema simply forwards to getParent, so both agree and are null together.
    return getParent();
  }

  @Override
  @Nullable
  BigQuerySchema getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends BigQueryRoutine> getParentFamily() {
    // No family of sibling routines is exposed; null is returned.
    return null;
  }

  @Override
  @NotNull
  ModPositioningNamingFamily<@NotNull ? extends BigQueryArgument> getArguments();

  @Nullable
  String getLanguage();

  @Nullable
  String getLibrary();


  void setLanguage(@Nullable String value);

  void setLibrary(@Nullable String value);

  /**
   * Both properties register under BigQueryRoutine with the string converter, keyed by the names
   * Language and Library.
   */
  BasicMetaProperty<String> LANGUAGE = BasicMetaProperty.create("Language", PropertyConverter.T_STRING, BigQueryRoutine.class);
  BasicMetaProperty<String> LIBRARY = BasicMetaProperty.create("Library", PropertyConverter.T_STRING, BigQueryRoutine.class);
}

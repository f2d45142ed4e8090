package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A BigQuery project, which holds the datasets (schemas).
 */
public interface BigQueryDatabase extends BasicDatabase, BasicModNamedElement {
  @Override
  @Nullable BigQueryRoot getParent();

  /**
   * The datasets of the project, kept in a naming family, so a dataset is found by its name.
   */
  @NotNull ModNamingFamily<? extends BigQuerySchema> getSchemas();

  /** Whether the project is the one the data source connects to. */
  boolean isCurrent();

  void setCurrent(boolean current);

  /** Whether the project stands in for one not read from the server. */
  boolean isSubstituted();

  void setSubstituted(boolean substituted);

  /**
   * "Current" and "Substituted" are also declared on BigQuerySchema. Each is a separate property,
   * bound to the interface passed last.
   */
  BasicMetaProperty<Boolean> CURRENT = BasicMetaProperty.create("Current", PropertyConverter.T_BOOLEAN, BigQueryDatabase.class);
  BasicMetaProperty<Boolean> SUBSTITUTED = BasicMetaProperty.create("Substituted", PropertyConverter.T_BOOLEAN, BigQueryDatabase.class);
}

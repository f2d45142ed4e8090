/*
 * Declares a BigQuery dataset: its parent project, four families of contents (tables, views,
 * materialized views and routines), and whether it is current or substituted. It also records when
 * and with what version it was introspected. getDatabase is getParent under another name. Meta
 * property constants exist for Current, Substituted and IntrospectionTimestamp, but not for
 * IntrospectionVersion.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A BigQuery dataset: its tables, views, materialized views and routines.
 */
public interface BigQuerySchema extends BasicSchema, BasicModNamedElement {
  @Override
  @Nullable BigQueryDatabase getParent();

  @Override
  default @Nullable BigQueryDatabase getDatabase() {
    return getParent();
  }

  @NotNull ModNamingFamily<? extends BigQueryTable> getTables();

  @NotNull ModNamingFamily<? extends BigQueryView> getViews();

  @NotNull ModNamingFamily<? extends BigQueryMatView> getMatViews();

  @NotNull ModNamingFamily<? extends BigQueryRoutine> getRoutines();

  /** Whether the dataset is the one the data source works in. */
  boolean isCurrent();

  void setCurrent(boolean current);

  /**
   * BigQueryGeneratedModelUtil.setSubstituted copies a BigQueryImplModel.Database's own flag onto
   * each of its schemas that is a BigQueryImplModel.Schema.
   */
  boolean isSubstituted();

  void setSubstituted(boolean substituted);

  @Nullable Date getIntrospectionTimestamp();

  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  /**
   * BigQueryGeneratedModelUtil.getIntrospectionVersion answers 0 for every element, and its setter
   * throws for any value other than 0.
   */
  int getIntrospectionVersion();

  void setIntrospectionVersion(int introspectionVersion);

  BasicMetaProperty<Boolean> CURRENT = BasicMetaProperty.create("Current", PropertyConverter.T_BOOLEAN, BigQuerySchema.class);
  BasicMetaProperty<Boolean> SUBSTITUTED = BasicMetaProperty.create("Substituted", PropertyConverter.T_BOOLEAN, BigQuerySchema.class);
  /**
   * The timestamp is stored as a java.util.Date and may be null.
   */
  BasicMetaProperty<Date> INTROSPECTION_TIMESTAMP =
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, BigQuerySchema.class);
}

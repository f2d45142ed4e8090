package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.Nullable;

/** An element of a PostgreSQL or Greenplum model that has an owner role. */
public interface PgGPlumBaseObjectWithOwner extends BasicModElement {
  /**
   * The owner is held by role name, not by role id, and may be null.
   */
  @Nullable String getOwner();

  void setOwner(@Nullable String owner);

  /**
   * Declared once here and shared by every kind that has an owner.
   */
  BasicMetaProperty<String> OWNER = BasicMetaProperty.create("Owner", PropertyConverter.T_STRING, PgGPlumBaseObjectWithOwner.class);
}

/*
 * Describes a schema in the MySQL-family model. The schema holds grants, is parented by the root,
 * and exposes naming families of tables, views, routines and events, plus a nullable collation
 * string stored through the COLLATION descriptor.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseSchema extends MysqlBaseMixinSchema, BasicModSchema, MysqlBaseGrantsHolder{

  /**
   * getRoot is a typed alias for getParent; it is null exactly when the schema has no parent.
   */
  default @Nullable MysqlBaseRoot getRoot() {
    return getParent();
  }

  @Override
  @Nullable MysqlBaseRoot getParent();

  /**
   * Defaults to null, so no parent family is reported for schemas.
   */
  @Override
  default @Nullable NamingFamily<@NotNull ? extends MysqlBaseSchema> getParentFamily() {
    return null;
  }

  @NotNull ModNamingFamily<@NotNull ? extends MysqlBaseTable> getTables();

  @NotNull ModNamingFamily<@NotNull ? extends MysqlBaseView> getViews();

  @NotNull ModNamingFamily<@NotNull ? extends MysqlBaseRoutine> getRoutines();

  @NotNull ModNamingFamily<@NotNull ? extends MysqlBaseEvent> getEvents();

  @Nullable String getCollation();

  void setCollation(@Nullable String collation);

  BasicMetaProperty<String> COLLATION = BasicMetaProperty.create("Collation", PropertyConverter.T_STRING, MysqlBaseSchema.class);
}

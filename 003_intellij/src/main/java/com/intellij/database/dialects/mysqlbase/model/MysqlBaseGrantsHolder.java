/*
 * Declares the grants property for MySQL-family model elements that carry object grants. It pairs
 * a non-null getter and a setter with a GRANTS descriptor that binds the name "Grants" to the
 * MySQL object-grant converter.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.dialects.mysqlbase.model.properties.MysqlBasePropertyConverter;
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlObjectGrant;
import com.intellij.database.model.basic.BasicGrantsHolder;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.Grants;

import org.jetbrains.annotations.NotNull;

public interface MysqlBaseGrantsHolder extends BasicGrantsHolder<MysqlObjectGrant>, BasicModElement {
  @Override
  @NotNull Grants<MysqlObjectGrant> getGrants();

  void setGrants(@NotNull Grants<MysqlObjectGrant> value);

  /**
   * The converter comes from the MySQL-specific converter set, not the generic PropertyConverter
   * one.
   */
  BasicMetaProperty<Grants<MysqlObjectGrant>> GRANTS = BasicMetaProperty.create("Grants", MysqlBasePropertyConverter.T_GRANTS_MYSQL_OBJECT_GRANT, MysqlBaseGrantsHolder.class);
}

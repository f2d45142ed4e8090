/*
 * Describes a table partition in the MySQL-family model. It is an arranged, named element whose
 * parent is a table, owns a positioning family of subpartitions, and stores a nullable string
 * value through the VALUE descriptor.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBasePartition extends BasicModArrangedElement, BasicModNamedElement {
  /**
   * getTable and getMajorObject both resolve to getParent, so all three return the same table and
   * are null together.
   */
  default @Nullable MysqlBaseTable getTable() {
    return getParent();
  }

  @Override
  @Nullable MysqlBaseTable getParent();

  default @Nullable MysqlBaseTable getMajorObject() {
    return getTable();
  }

  /**
   * Returns null by default; callers must handle a missing parent family.
   */
  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends MysqlBasePartition> getParentFamily() {
    return null;
  }


  @Override
  @Nullable MysqlBaseSchema getSchema();

  @NotNull ModPositioningNamingFamily<@NotNull ? extends MysqlBaseSubpartition> getSubpartitions();

  @Nullable String getValue();

  void setValue(@Nullable String value);

  BasicMetaProperty<String> VALUE = BasicMetaProperty.create("Value", PropertyConverter.T_STRING, MysqlBasePartition.class);
}

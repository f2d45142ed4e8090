package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.dialects.mysqlbase.model.properties.MysqlColumnKind;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A column of a MySQL or MariaDB table: a stored or a generated one, with its collation and its {@code on update}. */
public interface MysqlBaseTableColumn extends BasicModTableColumn, MysqlBaseLikeColumn {
  @Override
  @Nullable MysqlBaseTable getParent();

  @Override
  default @Nullable MysqlBaseTable getTable() {
    // The column's table is its parent, and it is null when the column has no parent.
    return getParent();
  }

  /**
   * This is never null. NORMAL marks an ordinary stored column that may take a default.
   */
  @NotNull MysqlColumnKind getColumnKind();

  void setColumnKind(@NotNull MysqlColumnKind columnKind);

  /**
   * This is null when no collation is set, and the column is then written without `collate`.
   */
  @Nullable String getCollation();

  void setCollation(@Nullable String collation);

  /** The expression the column takes when its row is updated, e.g. {@code CURRENT_TIMESTAMP}. */
  @Nullable String getOnUpdate_2();

  void setOnUpdate_2(@Nullable String onUpdate);

  /**
   * These are the meta properties behind the accessors above, each bound to this interface.
   */
  BasicMetaProperty<MysqlColumnKind> COLUMN_KIND = BasicMetaProperty.create("ColumnKind", MysqlColumnKind.class, MysqlBaseTableColumn.class);
  BasicMetaProperty<String> COLLATION = BasicMetaProperty.create("Collation", PropertyConverter.T_STRING, MysqlBaseTableColumn.class);
  BasicMetaProperty<String> ON_UPDATE_2 = BasicMetaProperty.create("OnUpdate_2", PropertyConverter.T_STRING, MysqlBaseTableColumn.class);
}

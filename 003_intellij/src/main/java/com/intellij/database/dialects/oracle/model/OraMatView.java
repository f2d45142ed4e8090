/*
 * Describes an Oracle materialized view in the database model: a table-like, source-aware schema
 * object whose parent is its schema and which owns column and trigger families. Four properties,
 * prebuilt, modifiable, refresh mode and refresh method, each have a getter and setter pair. Each
 * property is also paired with a BasicMetaProperty descriptor that names it and gives the
 * converter used for its values.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.dialects.oracle.model.properties.OraMatViewRefreshMethod;
import com.intellij.database.dialects.oracle.model.properties.OraMatViewRefreshMode;
import com.intellij.database.dialects.oracle.model.properties.OraPropertyConverter;
import com.intellij.database.model.basic.BasicModMatView;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraMatView extends OraMajorObject, OraLikeTable, OraSourceAware, OraStoredSchemaObject,
                                    BasicModMatView {
  @Override
  default @Nullable OraSchema getSchema() {
    // The schema is not stored separately; it is the parent, so a view with no parent reports no
    // schema.
    return getParent();
  }

  @Override
  @Nullable OraSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraMatView> getParentFamily() {
    // Returns null, so this method reports no family of sibling materialized views.
    return null;
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends OraMatViewColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraMatViewTrigger> getTriggers();

  //<editor-fold desc="Properties">
  boolean isPrebuilt();

  boolean isModifiable();

  @NotNull OraMatViewRefreshMode getRefreshMode();

  @NotNull OraMatViewRefreshMethod getRefreshMethod();

  void setPrebuilt(boolean val);

  void setModifiable(boolean val);

  void setRefreshMode(@NotNull OraMatViewRefreshMode val);

  void setRefreshMethod(@NotNull OraMatViewRefreshMethod val);
  //</editor-fold>

  //<editor-fold desc="Helpers">
  BasicMetaProperty<Boolean> PREBUILT = BasicMetaProperty.create("Prebuilt", PropertyConverter.T_BOOLEAN, OraMatView.class);
  BasicMetaProperty<Boolean> MODIFIABLE = BasicMetaProperty.create("Modifiable", PropertyConverter.T_BOOLEAN, OraMatView.class);
  /**
   * Refresh mode and method are enum-like values, so they use Oracle-specific converters instead
   * of the generic boolean converter used by the two flags above.
   */
  BasicMetaProperty<OraMatViewRefreshMode> REFRESH_MODE =
    BasicMetaProperty.create("RefreshMode", OraPropertyConverter.T_ORA_MAT_VIEW_REFRESH_MODE, OraMatView.class);
  BasicMetaProperty<OraMatViewRefreshMethod> REFRESH_METHOD =
    BasicMetaProperty.create("RefreshMethod", OraPropertyConverter.T_ORA_MAT_VIEW_REFRESH_METHOD, OraMatView.class);
  //</editor-fold>
}

/*
 * Describes a stored routine in the MySQL-family model. The routine is a major object parented by
 * a schema; it is source-aware and overloadable, and it owns a positioning family of arguments. It
 * adds a nullable definer, a non-null SQL access kind and a security-definer flag, and each of
 * these comes with a getter, a setter and a descriptor.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.RoutineSqlAccess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseRoutine extends
                                  BasicModMajorObject, MysqlBaseSourceAware, BasicOverloadable, BasicModRoutine {
  @Override
  @Nullable MysqlBaseSchema getParent();

  /**
   * getSchema returns getParent, so a routine's schema is always its direct parent and is null
   * when that is null.
   */
  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    return getParent();
  }

  /**
   * Defaults to null, so no sibling family is reported for routines.
   */
  @Override
  default @Nullable NamingFamily<@NotNull ? extends MysqlBaseRoutine> getParentFamily() {
    return null;
  }
  @Override
  @NotNull ModPositioningNamingFamily<@NotNull ? extends MysqlBaseArgument> getArguments();

  @Nullable String getDefiner();

  @NotNull RoutineSqlAccess getSqlAccess();

  boolean isSecurityDefiner();

  void setDefiner(@Nullable String definer);

  void setSqlAccess(@NotNull RoutineSqlAccess sqlAccess);

  void setSecurityDefiner(boolean isSecurityDefiner);


  /**
   * SQL_ACCESS uses the dedicated routine-access converter. SECURITY_DEFINER backs the primitive
   * isSecurityDefiner/setSecurityDefiner pair, so that flag has no null state.
   */
  BasicMetaProperty<String> DEFINER = BasicMetaProperty.create("Definer", PropertyConverter.T_STRING, MysqlBaseRoutine.class);
  BasicMetaProperty<RoutineSqlAccess> SQL_ACCESS = BasicMetaProperty.create("SqlAccess", PropertyConverter.T_ROUTINE_SQL_ACCESS, MysqlBaseRoutine.class);
  BasicMetaProperty<Boolean> SECURITY_DEFINER = BasicMetaProperty.create("SecurityDefiner", PropertyConverter.T_BOOLEAN, MysqlBaseRoutine.class);

}

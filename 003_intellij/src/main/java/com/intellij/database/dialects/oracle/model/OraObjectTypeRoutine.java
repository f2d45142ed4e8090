/*
 * Models a routine declared inside an Oracle object type; that object type is both its parent and
 * its major object. It exposes the member kind, final, instantiable and overriding properties
 * through getter and setter pairs. Each property is backed by a BasicMetaProperty descriptor that
 * names it and gives its converter.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.dialects.oracle.model.properties.OraPropertyConverter;
import com.intellij.database.dialects.oracle.model.properties.OraTypeMemberFunctionKind;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraObjectTypeRoutine extends OraInnerRoutine, OraMixinObjectTypeRoutine {
  default @Nullable OraObjectType getObjectType() {
    return getParent();
  }

  @Override
  @Nullable OraObjectType getParent();

  @Override
  default @Nullable OraObjectType getMajorObject() {
    // Delegates through getObjectType to getParent, so a routine with no parent object type has no
    // major object either.
    return getObjectType();
  }

  @Override
  default @Nullable NamingFamily<? extends OraObjectTypeRoutine> getParentFamily() {
    // Returns null, so this method reports no family of sibling routines.
    return null;
  }

  @Override
  @Nullable OraSchema getSchema();

  //<editor-fold desc="Properties">
  @Override
  @Nullable OraTypeMemberFunctionKind getMemberKind();

  @Override
  boolean isFinal();

  @Override
  boolean isInstantiable();

  @Override
  boolean isOverriding();

  /**
   * Member kind may be null, unlike the three flags, which are plain booleans.
   */
  void setMemberKind(@Nullable OraTypeMemberFunctionKind val);

  void setFinal(boolean val);

  void setInstantiable(boolean val);

  void setOverriding(boolean val);
  //</editor-fold>

  //<editor-fold desc="Helpers">
  BasicMetaProperty<OraTypeMemberFunctionKind> MEMBER_KIND =
    BasicMetaProperty.create("MemberKind", OraPropertyConverter.T_ORA_TYPE_MEMBER_FUNCTION_KIND, OraObjectTypeRoutine.class);
  BasicMetaProperty<Boolean> FINAL = BasicMetaProperty.create("Final", PropertyConverter.T_BOOLEAN, OraObjectTypeRoutine.class);
  BasicMetaProperty<Boolean> INSTANTIABLE = BasicMetaProperty.create("Instantiable", PropertyConverter.T_BOOLEAN, OraObjectTypeRoutine.class);
  BasicMetaProperty<Boolean> OVERRIDING = BasicMetaProperty.create("Overriding", PropertyConverter.T_BOOLEAN, OraObjectTypeRoutine.class);
  //</editor-fold>
}

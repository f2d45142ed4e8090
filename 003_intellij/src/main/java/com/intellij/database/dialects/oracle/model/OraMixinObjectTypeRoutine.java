package com.intellij.database.dialects.oracle.model;

import com.intellij.database.dialects.oracle.model.properties.OraTypeMemberFunctionKind;
import org.jetbrains.annotations.Nullable;

/** The properties of a member routine of an Oracle object type. */
public interface OraMixinObjectTypeRoutine {
  /**
   * Null when no member kind is recorded for the routine.
   */
  @Nullable OraTypeMemberFunctionKind getMemberKind();

  boolean isFinal();

  boolean isInstantiable();

  boolean isOverriding();
}

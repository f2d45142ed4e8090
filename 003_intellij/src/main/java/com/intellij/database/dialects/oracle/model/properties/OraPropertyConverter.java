/*
 * Holds class tokens for the Oracle enum property types: type-member function kind, materialized
 * view refresh mode and refresh method. They are kept beside the T_ constants inherited from
 * PropertyConverter.
 */
package com.intellij.database.dialects.oracle.model.properties;

import com.intellij.database.model.properties.PropertyConverter;

/** The property types of Oracle models. */
public final class OraPropertyConverter extends PropertyConverter {
  public static final Class<OraTypeMemberFunctionKind> T_ORA_TYPE_MEMBER_FUNCTION_KIND = OraTypeMemberFunctionKind.class;
  public static final Class<OraMatViewRefreshMode> T_ORA_MAT_VIEW_REFRESH_MODE = OraMatViewRefreshMode.class;
  public static final Class<OraMatViewRefreshMethod> T_ORA_MAT_VIEW_REFRESH_METHOD = OraMatViewRefreshMethod.class;

  /**
   * Private, so the class is never instantiated and serves only its static constants.
   */
  private OraPropertyConverter() {
  }
}

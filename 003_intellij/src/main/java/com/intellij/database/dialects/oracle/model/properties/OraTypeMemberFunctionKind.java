package com.intellij.database.dialects.oracle.model.properties;

/** How a routine belongs to an Oracle object type. */
public enum OraTypeMemberFunctionKind {
  /**
   * MAP and ORDER define how instances compare; a type has one at most.
   */
  MEMBER, STATIC, CONSTRUCTOR, MAP, ORDER
}

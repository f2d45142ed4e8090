package com.intellij.database.dialects.exasol.model.properties;

/** What an Exasol script is: a script of Lua statements, a user-defined function, or the adapter of a virtual schema. */
public enum ExaScriptType {
  /**
   * The order here defines the enum's ordinals.
   */
  SCRIPTING, UDF, ADAPTER
}

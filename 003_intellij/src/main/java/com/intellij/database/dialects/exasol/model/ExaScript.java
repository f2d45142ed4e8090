package com.intellij.database.dialects.exasol.model;

import com.intellij.database.dialects.exasol.model.properties.ExaScriptType;
import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.meta.BasicMetaProperty;
import org.jetbrains.annotations.NotNull;

/** An Exasol script: a routine of one of the script types. */
public interface ExaScript extends BasicModRoutine {
  /**
   * Declared not null: every script has one of the three script types.
   */
  @NotNull ExaScriptType getScriptType();

  void setScriptType(@NotNull ExaScriptType scriptType);

  /** The argument that stands for the script's result, made when the script has none. */
  default @NotNull BasicModArgument createOrGetReturnArgument() {
    // Returns the first argument whose direction is RETURN; any later RETURN arguments are not
    // looked at.
    for (BasicModArgument argument : getArguments()) {
      if (argument.getArgumentDirection() == com.intellij.database.model.ArgumentDirection.RETURN) return argument;
    }
    // Made through the argument family only when none is found. Only its direction is set here;
    // its other properties stay as they were created.
    BasicModArgument argument = getArguments().createNewOne();
    argument.setArgumentDirection(com.intellij.database.model.ArgumentDirection.RETURN);
    return argument;
  }

  BasicMetaProperty<ExaScriptType> SCRIPT_TYPE = BasicMetaProperty.create("ScriptType", ExaScriptType.class, ExaScript.class);
}

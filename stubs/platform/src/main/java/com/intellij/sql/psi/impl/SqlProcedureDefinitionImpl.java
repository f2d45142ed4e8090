// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlRoutineDefinition;
import org.jetbrains.annotations.NotNull;

/** The definition of a procedure. */
public class SqlProcedureDefinitionImpl extends SqlDefinitionImpl implements SqlRoutineDefinition {
  public SqlProcedureDefinitionImpl(@NotNull IElementType type) {
    super(type);
  }
}

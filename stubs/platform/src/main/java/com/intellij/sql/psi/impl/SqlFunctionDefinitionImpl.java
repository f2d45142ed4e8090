// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlRoutineDefinition;
import org.jetbrains.annotations.NotNull;

/** The definition of a function. */
public class SqlFunctionDefinitionImpl extends SqlDefinitionImpl implements SqlRoutineDefinition {
  public SqlFunctionDefinitionImpl(@NotNull IElementType type) {
    super(type);
  }
}

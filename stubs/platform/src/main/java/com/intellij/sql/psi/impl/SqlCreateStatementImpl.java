// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlStatement;
import org.jetbrains.annotations.NotNull;

/** A CREATE statement: the definition of the object it creates. */
public class SqlCreateStatementImpl extends SqlDefinitionImpl implements SqlStatement {
  public SqlCreateStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}

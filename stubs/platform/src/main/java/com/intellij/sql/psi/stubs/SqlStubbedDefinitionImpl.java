// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.stubs;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlDefinitionImpl;
import org.jetbrains.annotations.NotNull;

/** A definition kept in the file's index stubs. */
public class SqlStubbedDefinitionImpl extends SqlDefinitionImpl {
  public SqlStubbedDefinitionImpl(@NotNull IElementType type) {
    super(type);
  }
}

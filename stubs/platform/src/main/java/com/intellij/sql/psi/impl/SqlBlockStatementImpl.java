// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/** A BEGIN … END block. */
public class SqlBlockStatementImpl extends SqlStatementImpl {
  public SqlBlockStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}

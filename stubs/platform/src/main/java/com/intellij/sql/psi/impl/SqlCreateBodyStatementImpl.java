// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/** A CREATE … BODY statement. */
public class SqlCreateBodyStatementImpl extends SqlCreateStatementImpl {
  public SqlCreateBodyStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/** A CREATE TABLE statement, also one that copies another table. */
public class SqlCreateTableLikeStatementImpl extends SqlCreateStatementImpl {
  public SqlCreateTableLikeStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}

/*
 * Statement node for MySQL SHOW commands. It takes its element type at construction and adds
 * nothing to SqlStatementImpl.
 */
package com.intellij.sql.dialects.mysql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import org.jetbrains.annotations.NotNull;

/** A SHOW statement. */
public class MysqlShowStatementImpl extends SqlStatementImpl {
  public MysqlShowStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}

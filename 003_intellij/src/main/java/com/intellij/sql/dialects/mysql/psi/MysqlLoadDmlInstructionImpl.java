/*
 * Statement node for MySQL's load instructions. It is built with an element type and adds no
 * behaviour to SqlStatementImpl.
 */
package com.intellij.sql.dialects.mysql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import org.jetbrains.annotations.NotNull;

/** LOAD DATA or LOAD XML. */
public class MysqlLoadDmlInstructionImpl extends SqlStatementImpl {
  public MysqlLoadDmlInstructionImpl(@NotNull IElementType type) {
    super(type);
  }
}

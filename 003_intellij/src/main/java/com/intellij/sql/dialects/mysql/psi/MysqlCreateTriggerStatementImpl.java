package com.intellij.sql.dialects.mysql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import org.jetbrains.annotations.NotNull;

/** CREATE TRIGGER of MySQL (with its FOLLOWS/PRECEDES order). */
public class MysqlCreateTriggerStatementImpl extends SqlCreateStatementImpl {
  /**
   * Handled as a create statement; the trigger-order clause adds no members here.
   */
  public MysqlCreateTriggerStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}

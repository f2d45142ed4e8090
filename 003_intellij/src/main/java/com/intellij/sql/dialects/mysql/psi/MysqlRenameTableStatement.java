package com.intellij.sql.dialects.mysql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import org.jetbrains.annotations.NotNull;

/** RENAME TABLE: it defines the tables' new names. */
public class MysqlRenameTableStatement extends SqlCreateStatementImpl {
  /**
   * Extends the create statement, so the new table names count as definitions.
   */
  public MysqlRenameTableStatement(@NotNull IElementType type) {
    super(type);
  }
}

package com.intellij.sql.dialects.mysql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import org.jetbrains.annotations.NotNull;

/** A DELIMITER command: the statement delimiter from here on. */
public class MysqlDelimiterStatementImpl extends SqlStatementImpl {
  /**
   * Statements after it end with the new delimiter, for example $$ instead of ;.
   */
  public MysqlDelimiterStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}

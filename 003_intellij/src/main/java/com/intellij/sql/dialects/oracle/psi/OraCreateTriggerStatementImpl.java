package com.intellij.sql.dialects.oracle.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import org.jetbrains.annotations.NotNull;

/** CREATE TRIGGER of Oracle, with its PL/SQL body. */
public class OraCreateTriggerStatementImpl extends SqlCreateStatementImpl {
  /**
   * Made for the given element type and adds nothing to the CREATE statement.
   */
  public OraCreateTriggerStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}

package com.intellij.sql.dialects.oracle.dataFlow;

import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import org.jetbrains.annotations.NotNull;

/** Builds the data-flow graph of Oracle PL/SQL code. */
public class OraDFABuildingVisitor extends DFABuildingVisitor {
  /**
   * Hands the dialect to the shared visitor and adds nothing of its own.
   */
  public OraDFABuildingVisitor(@NotNull SqlLanguageDialectEx dialect) {
    super(dialect);
  }
}

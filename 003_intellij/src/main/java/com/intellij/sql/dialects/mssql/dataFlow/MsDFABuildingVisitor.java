/*
 * Transact-SQL data-flow graph builder. It passes the given dialect to the shared visitor and
 * overrides nothing, so it builds the graph the base way.
 */
package com.intellij.sql.dialects.mssql.dataFlow;

import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import org.jetbrains.annotations.NotNull;

/** Builds the data-flow graph of Transact-SQL code. */
public class MsDFABuildingVisitor extends DFABuildingVisitor {
  public MsDFABuildingVisitor(@NotNull SqlLanguageDialectEx dialect) {
    super(dialect);
  }
}

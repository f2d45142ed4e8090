/*
 * Adds nothing to the shared data-flow graph builder; it only passes the given dialect on to it.
 */
package com.intellij.sql.dialects.postgres.dataFlow;

import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import org.jetbrains.annotations.NotNull;

/** Builds the data-flow graph of PL/pgSQL code. */
public class PgDFABuildingVisitor extends DFABuildingVisitor {
  public PgDFABuildingVisitor(@NotNull SqlLanguageDialectEx dialect) {
    super(dialect);
  }
}

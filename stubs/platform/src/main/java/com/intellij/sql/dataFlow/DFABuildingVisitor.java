// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dataFlow;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import org.jetbrains.annotations.NotNull;

/** Walks an SQL routine to build its data-flow graph for the dialect; the stand-in host runs no data-flow analysis. */
public class DFABuildingVisitor extends PsiElementVisitor {
  private final SqlLanguageDialectEx myDialect;

  public DFABuildingVisitor(@NotNull SqlLanguageDialectEx dialect) {
    myDialect = dialect;
  }

  public @NotNull SqlLanguageDialectEx getDialect() {
    return myDialect;
  }
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/** A WINDOW clause. */
public class SqlWindowClauseImpl extends SqlCompositeElementImpl {
  public SqlWindowClauseImpl(@NotNull IElementType type) {
    super(type);
  }
}

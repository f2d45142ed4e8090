// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;

/** An expression. */
public interface SqlExpression extends SqlElement {
  /** The type of the expression's value. */
  @NotNull SqlType getSqlType();
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/** A name that refers to a database object or variable. */
public interface SqlReferenceExpression extends SqlExpression {
  /** The name referred to, null when the reference has no name yet. */
  @Nullable String getName();

  /** The name as written. */
  @Nullable SqlIdentifier getIdentifier();

  /** The reference before the dot, if any. */
  @Nullable SqlReferenceExpression getQualifierExpression();
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;

/** A definition of an object with a type: a variable, parameter or column. */
public interface SqlTypedDefinition extends SqlDefinition {
  /** The declared type. */
  @NotNull SqlType getSqlType();
}

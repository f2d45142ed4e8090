// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** A DELETE statement. */
public interface SqlDeleteStatement extends SqlStatement {
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** An UPDATE statement. */
public interface SqlUpdateStatement extends SqlStatement {
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** A CALL or EXEC statement. */
public interface SqlCallStatement extends SqlStatement {
}

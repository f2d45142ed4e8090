// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** An SQL statement. */
public interface SqlStatement extends SqlElement {
}

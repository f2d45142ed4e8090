// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** The INTO clause of a SELECT that stores the row into variables. */
public interface SqlSelectIntoClause extends SqlElement {
}

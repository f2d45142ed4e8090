// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** The parenthesized argument list of a call. */
public interface SqlExpressionList extends SqlElement {
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** A query: a SELECT with its clauses, or set operations on queries. */
public interface SqlQueryExpression extends SqlExpression {
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** A call of a function or routine. */
public interface SqlFunctionCallExpression extends SqlExpression {
}

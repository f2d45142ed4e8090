// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** The type of rows of a table, query or sequence. */
public interface SqlTableType extends SqlType {
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** A name as written: a keyword, plain or quoted word. */
public interface SqlIdentifier extends SqlElement {
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** All SQL token and node types. */
public interface SqlElementTypes extends SqlTokens, SqlCompositeElementTypes {
}

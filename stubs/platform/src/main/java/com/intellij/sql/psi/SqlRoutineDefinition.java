// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** The definition of a function or procedure. */
public interface SqlRoutineDefinition extends SqlDefinition {
}

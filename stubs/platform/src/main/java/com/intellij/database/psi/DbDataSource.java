// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.psi;

import org.jetbrains.annotations.Nullable;

/** A data source seen as a PSI element of a project. */
public interface DbDataSource extends DbElement {
}

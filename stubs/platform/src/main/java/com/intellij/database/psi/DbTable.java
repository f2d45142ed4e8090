// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.psi;

import com.intellij.database.model.DasTable;

public interface DbTable extends DbElement, DasTable {
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.symbols.virtual;

import com.intellij.database.symbols.DasSymbol;

/** A symbol the SQL plug-in makes up for an object that the database model does not hold (such as a built-in type). */
public interface DasVirtualSymbol extends DasSymbol {
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dialects;

/** A dialect as the database tooling's registry hands it out. */
public interface DatabaseDialectEx extends DatabaseDialect {
}

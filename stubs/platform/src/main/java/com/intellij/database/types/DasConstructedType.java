// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.types;

/** A type built from other types: a collection, a record. */
public interface DasConstructedType extends DasType {
}

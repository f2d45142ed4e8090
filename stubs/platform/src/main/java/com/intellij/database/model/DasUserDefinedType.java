// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

/** A type the user defined in the database. */
public interface DasUserDefinedType extends DasObject {
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A modifiable object that stands by itself in a schema: a table, a view, a routine. */
public interface BasicModMajorObject extends BasicModNamedElement {
}

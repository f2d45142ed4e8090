// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** Anything that holds rows as a table does: a table, a view, an external or foreign table. */
public interface BasicLikeTable extends BasicElement {
}

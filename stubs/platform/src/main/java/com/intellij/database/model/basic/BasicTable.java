// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A Table element of a schema model. */
public interface BasicTable extends BasicLikeTable {
}

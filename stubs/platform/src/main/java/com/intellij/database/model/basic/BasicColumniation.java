// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** An element defined over columns of its table (an index, a key, a trigger). */
public interface BasicColumniation extends BasicModElement {
}

// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A modifiable Index element of a schema model. */
public interface BasicModIndex extends BasicIndex, BasicModElement {
}
